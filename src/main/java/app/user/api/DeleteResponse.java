/*
 * Reply type for deleteAccount, adding no fields to the base status and description.
 */
package app.user.api;

public class DeleteResponse extends BaseResponse {
}
