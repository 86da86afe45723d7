package win.smartown.mqtt;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131689651;

        private string() {
        }
    }
}
