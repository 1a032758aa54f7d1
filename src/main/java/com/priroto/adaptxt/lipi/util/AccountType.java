package com.priroto.adaptxt.lipi.util;

/**
 * The accounts the app learns from, with the learn id of each one's settings row.
 */
public enum AccountType {

	eSENT_SMS(1), ePHONE(2), eFACEBOOK(3), eTWITTER(4), eGMAIL(5);

	public final int learnId;

	private AccountType(int learnId) {
		this.learnId = learnId;
	}

	/**
	 * How often an account is learned from again; time is in days.
	 */
	public enum AutoUpdateDuration {

		eWEEKLY(7), eMONTHLY(30);

		public final int time;

		private AutoUpdateDuration(int time) {
			this.time = time;
		}
	}
}
