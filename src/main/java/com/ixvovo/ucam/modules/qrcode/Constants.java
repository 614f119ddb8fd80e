/*
 * Holds shared string constants: preference keys, default-action values, and SQLite names for the
 * history and card tables. The table interfaces name the database file, its schema version and
 * each table's columns.
 */
package com.ixvovo.ucam.modules.qrcode;

public class Constants {

	/**
	 * Trivial preference keys.
	 */
	public static final String PREF_INTERNAL_ADDR_KEY = "pref_qr_internal_addr_key";
	public static final String PREF_CONTENTS_TEXT_KEY = "pref_qr_contents_text_key";

	public static final String PREF_DEFAULT_ACTION_VALUE_ASK = "ask";
	public static final String PREF_DEFAULT_ACTION_VALUE_ADDCONTACT = "addcontact";
	public static final String PREF_DEFAULT_ACTION_VALUE_EMAIL = "email";
	public static final String PREF_DEFAULT_ACTION_VALUE_SMS = "sms";
	public static final String PREF_DEFAULT_ACTION_VALUE_OPENURL = "openurl";

	public interface Database {
	    
	    String DATABASE_NAME = "qrcodehistory.db";
	    
	    /**
	     * Schema version given to the database.
	     */
	    int DATABASE_VERSION = 1;
	    
	    public interface History {
	        String TABLE_NAME = "history";
	        String ID = "_id";
	        String TEXT = "text";
	        String DISPLAY = "display";
	        String TIMESTAMP = "timestamp";
	    }
	    /**
	     * The card table keeps a card's payload text and optional display text, and, unlike
	     * history, has no timestamp column.
	     */
	    public interface Card {
	        String TABLE_NAME = "card";
	        /**
	         * "_id" is the key column name that Android cursor adapters look for.
	         */
	        String ID = "_id";
	        String TEXT = "text";
	        String DISPLAY = "display";
	    }
	}
}
