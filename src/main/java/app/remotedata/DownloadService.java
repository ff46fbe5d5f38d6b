package app.remotedata;

import g.j0;

import j.a0.f_2;
import j.a0.w;
import j.a0.y;
import j.d_2;

/**
 * Request interface whose single call takes the full URL as its argument.
 */
public interface DownloadService {

    @f_2
    @w
    d_2<j0> download(@y String url);
}
