/*
 * Starts the stand-ins once a JVM (see README, "Stand-ins"): the Twitter stand-in seeded from
 * stubs/twitter-seed.txt, the geocoding stand-in with stubs/places.txt, and GreenMail's SMTP server,
 * all on 127.0.0.1, and sets the settings that point the app and twitter4j at them.
 */
package stubs;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.IOException;

public class StandIns
{
	public static final String SEED = "stubs/twitter-seed.txt";
	public static TwitterStandIn twitter;
	public static GeocodeStandIn geocode;
	public static GreenMail mail;

	public static synchronized void start() throws IOException
	{
		if (twitter != null)
			return;
		twitter = new TwitterStandIn(SEED);
		twitter.setProperties();
		geocode = new GeocodeStandIn("stubs/places.txt");
		geocode.setProperties();
		mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		System.setProperty("galvovia.smtp.host", "127.0.0.1");
		System.setProperty("galvovia.smtp.port", "" + mail.getSmtp().getPort());
	}
}
