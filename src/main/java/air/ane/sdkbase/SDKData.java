package air.ane.sdkbase;

/**
 * Values handed in from AIR: the Google server client ID that sign-in asks a token for, and the
 * server and team that the payment payload and the owned-purchase check carry.
 */
public class SDKData {
	public static String GOOGLE_CLIENT_ID;
	public static String serverID;
	public static String teamID;
}
