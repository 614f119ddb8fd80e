package com.cydelor.loveandpeace.modules;

/**
 * The current version of one slot's ads; version 0 closes the slot.
 */
public class AdvertiseConfig
{
	public int code;
	public int version;

	public static class Builder
	{
		private int code;
		private int version;

		public Builder code(int code)
		{
			this.code = code;
			return this;
		}

		public Builder version(int version)
		{
			this.version = version;
			return this;
		}

		// A new object each call: one builder serves several entries.
		public AdvertiseConfig build()
		{
			// Fields are copied, so later builder calls don't change configs already built.
			AdvertiseConfig config = new AdvertiseConfig();
			config.code = code;
			config.version = version;
			return config;
		}
	}
}
