/*
 * Opens a new connection to the address at index 2 of the database settings and fails when
 * ConnectClusterMySQLDB returns null, optionally raising a ticket mail. A successful connection is
 * closed at once because only the ability to connect is tested. It returns 1 or 0 and stores
 * nothing.
 */
package BridaTro.MySQL.check;

import BridaTro.MySQL.shared.OSproperty;
import BridaTro.MySQL.shared.ReadSystemConfig;
import BridaTro.MySQL.shared.SendMail;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class an02 {

	// connects to the database through the vip of the config file
	public static Integer an02(ArrayList<String> MailSetting, String HostName, String ConfigFile, String DeBug)
			throws IOException, SQLException, ParserConfigurationException, SAXException {

		Integer ErrorCount = 0;
		ArrayList<String> DBSetting = ReadSystemConfig.ReadDBSetting(ConfigFile, DeBug);
		String VIP = DBSetting.get(2);

		Connection connVIP = ReadSystemConfig.ConnectClusterMySQLDB(ConfigFile, VIP, DeBug);
		// Only a null connection counts as a failed check. Exceptions from reading the config or
		// connecting propagate to the caller instead.
		if (connVIP == null) {
			System.out.println("*   --> Failed :  Database connection using VIP " + VIP + " failed.          *");
			ErrorCount = 1;
			String SendTicket = MailSetting.get(6);
			String Time = OSproperty.GenYYYYMMDDHHMM2(DeBug);
			if (SendTicket.trim().equals("on"))
				SendMail.SendMailToTicket(MailSetting, "VIP connection",
						"Database connection using VIP " + VIP + " failed.<br><br> Time: " + Time, DeBug);
		} else {
			System.out.println("*       Passed :  Database connection using VIP " + VIP + " is OK.          *");
			connVIP.close();
		}

		return ErrorCount;
	}

}
