package mobi.zendanix.integrate.channel_xiaomi;

public final class R {
	private R() {
	}

	public static final class string {
		public static final int zendanix_channel_app_name = 0x7f07002b;

		private string() {
		}
	}

}
