/*
 * Builds an HTML mail body for one host and batch and hands it to SendMail.SendAdvisorReport. A
 * header table shows the selected start time, end time and batch number. Each advice row stored in
 * db_support.adv_report for that host and batch then follows as a numbered, colour-coded
 * paragraph. When the server variable performance_schema reads ON, a table of the ten largest
 * non-idle wait events by total wait time comes next. A generation timestamp from OSproperty
 * closes the body, and DeBug set to "y" prints the queries and rows to the console.
 */
package BridaTro.MySQL.advisor;

import BridaTro.MySQL.shared.OSproperty;
import BridaTro.MySQL.shared.SendMail;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/*

 Purpose: Build the configuration advisory report in HTML and send it by mail.

 */
public class GenReportAdvisor {

    /**
     * MailSetting is passed through unchanged to the mail sender. StartTime, EndTime and BatchNo
     * are written into the HTML as the caller formats them. DeBug must not be null, because equals
     * is called on it throughout.
     */
    public static void SendReport(ArrayList<String> MailSetting, String HostName, String BatchNo, Connection connTargetDB, String StartTime, String EndTime, String DeBug) throws SQLException, IOException, ParserConfigurationException, SAXException {

        String MailContent = "";

        MailContent = "<p><font face=\"arial\" size=\"+1\" color=\"336600\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;MySQL Automatic Configuration Advisory Report</font></p>";

        MailContent = MailContent + "<table width=\"30%\" cellspacing=\"0\" border=\"1\" bordercolor=\"3390\">";
        MailContent = MailContent + "<tr><td bgcolor=\"336600\"><font face=\"arial\" color=\"#FFFFFF\" >Selected Start Time</font></td><td align=\"center\"><font face=\"arial\">" + StartTime + "</font></td></tr>";
        MailContent = MailContent + "<tr><td bgcolor=\"336600\"><font face=\"arial\" color=\"#FFFFFF\" bgcolor=\"336600\" >Selected End Time</font></td><td align=\"center\"><font face=\"arial\" >" + EndTime + "</font></td></tr>";
        MailContent = MailContent + "<tr><td bgcolor=\"336600\"><font face=\"arial\" color=\"#FFFFFF\" bgcolor=\"336600\" >Batch Number</font></td><td align=\"center\"><font face=\"arial\" >" + BatchNo + "</font></td></tr>";
        MailContent = MailContent + "</table><br><br>";

        String SQLstmtSELECT = null;
        String SQLstmtTopWaitByTime = null;

        // This plain Statement serves only the parameterless wait-event query; the advice query
        // uses its own PreparedStatement.
        Statement stmtGetWaitEvents = connTargetDB.createStatement();

        // Running item number, incremented before it is printed, so the first advice is numbered
        // 1, the second 2, and so on across all change types.
        Integer LineNo = 0;

        // Ordering by change_type and then item keeps items of one kind together, so the numbering
        // runs through one change type before moving to the next.
        SQLstmtSELECT = "SELECT change_type, item, advice, remark FROM db_support.adv_report \n"
                + " WHERE host_name = ? \n"
                + "     AND batch_no = ? \n"
                + " ORDER BY change_type, item";

        if (DeBug.equals("y")) {
            System.out.println(SQLstmtSELECT);
        }

        // Host name and batch number are bound in the same order as the two placeholders.
        PreparedStatement stmtGetReport = connTargetDB.prepareStatement(SQLstmtSELECT);
        stmtGetReport.setString(1, HostName);
        stmtGetReport.setString(2, BatchNo);
        ResultSet rsetCollectData = stmtGetReport.executeQuery();

        while (rsetCollectData.next()) {

            String ChangeType = rsetCollectData.getString(1);
            String Item = rsetCollectData.getString(2);
            String Advice = rsetCollectData.getString(3);
            String Remark = rsetCollectData.getString(4);
            LineNo++;

            if (DeBug.equals("y")) {
                System.out.println(LineNo + ". " + Item + " " + Advice + " " + Remark);
            }
            // Colour rule: 'config file' is blue, 'no change' is black, and any other change type
            // falls through to dark red. ChangeType must not be null, since equals is called on
            // it.
            String FontColor = "";
            if (ChangeType.equals("config file")) {
                FontColor = "#0F17FF";
            } else {
                if (ChangeType.equals("no change")) {
                    FontColor = "#000000";
                } else {
                    FontColor = "#781111";
                }
            }
            // Each row becomes one block: the number and item, then indented Advice, Change type
            // and Remark lines, each followed by blank lines.
            MailContent = MailContent + "<font face=\"arial\" color=\"" + FontColor + "\">" + LineNo + ". " + Item + "<br><br>&nbsp;&nbsp;&nbsp;&nbsp; Advice: " + Advice + "<br><br>&nbsp;&nbsp;&nbsp;&nbsp; Change type: " + ChangeType + "<br><br>&nbsp;&nbsp;&nbsp;&nbsp; Remark: " + Remark + "<br><br><br>";
        }

// Adding Top Perfomance Schema wait events.
        String PerformanceSchema = GetVariableValue.GetValue(connTargetDB, "performance_schema", DeBug);

        // This is an exact, case-sensitive comparison, so only the value ON adds the wait-event
        // section; otherwise only a debug message is printed.
        if (PerformanceSchema.equals("ON")) {

            MailContent = MailContent + "<br><br>";
            MailContent = MailContent + "###############################################################################################<br>";
            MailContent = MailContent + "#                  Top Wait Event By Total Wait Time                                          #<br>";
            MailContent = MailContent + "###############################################################################################<br>";
            MailContent = MailContent + "<table width=\"80%\" cellspacing=\"0\" border=\"1\" bordercolor=\"3390\">";
            MailContent = MailContent + "<tr><td align=\"center\" bgcolor=\"336600\"><font face=\"arial\" color=\"#FFFFFF\" >Wait Event Name</font></td><td align=\"center\" bgcolor=\"336600\"><font face=\"arial\" color=\"#FFFFFF\" >Total Wait Time</font></td></tr>";

            // The query drops the idle event and keeps the ten events with the highest
            // sum_timer_wait. The sum is read back as a string, so it is printed as the server
            // stores it, with no unit conversion.
            SQLstmtTopWaitByTime = "SELECT event_name, sum_timer_wait\n"
                    + "    FROM performance_schema.events_waits_summary_global_by_event_name\n"
                    + "   WHERE event_name <> 'idle'\n "
                    + "ORDER BY sum_timer_wait DESC\n"
                    + " LIMIT 10";

            if (DeBug.equals("y")) {
                System.out.println(SQLstmtTopWaitByTime);
            }

            ResultSet rsetTopWaitByTime = stmtGetWaitEvents.executeQuery(SQLstmtTopWaitByTime);

            while (rsetTopWaitByTime.next()) {
                String EventName = rsetTopWaitByTime.getString(1);
                String TotalWaitTime = rsetTopWaitByTime.getString(2);
                MailContent = MailContent + "<tr><td align=\"center\"><font face=\"arial\">" + EventName + "</font></td><td align=\"center\"><font face=\"arial\">" + TotalWaitTime + "</font></td></tr>";
            }
            MailContent = MailContent + "</table><br><br>";

        } else {
            if (DeBug.equals("y")) {
                System.out.println("Performance schema is off, so waitevent statistics cannot be provided.");
            }

        }

        // The timestamp is appended after every section, and the host name goes into the mail
        // subject.
        String Time = OSproperty.GenYYYYMMDDHHMM2(DeBug);
        SendMail.SendAdvisorReport(MailSetting, "MySQL configuration advisor for " + HostName, MailContent + "<br><br> Report Generation Time: " + Time + "</font>", BatchNo, DeBug);

    }
}
