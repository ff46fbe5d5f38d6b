/*
 * current() returns a snapshot whose id is the fixed string "android"; nothing is read from the
 * device.
 */
package app.device.id;

/**
 * The device platform that account requests name.
 */
public final class DeviceInfo {

    public static Snapshot current() {
        return new Snapshot("android");
    }

    public static final class Snapshot {
        private final String id;

        public Snapshot(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
