package com.garlevel.omni.jts.ldap;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.srvr.NGDBConnection;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;

import javax.naming.Context;

/**
 * Plays the document server, the caller of this package's hooks: run in the server's home as
 * LDAPExample Job request.xml [reply.xml], on the cabinet the request names in CabinetName.
 * Job is AuthenticateUser (domain user sign-in) or the hook class LDAPAddUser, LDAPDeleteUser,
 * LDAPChangeUserProperty, LDAPGetUserProperty, LDAPSetFTLCheck, LDAPProcessUserGroupRequest or
 * LDAPDeleteMemberFromGroup; the reply of the document server's own step, when given, goes to
 * LDAPProcessUserGroupRequest.executeOut, or to LDAPAddUser.addDomainInformation.
 */
public class LDAPExample
{
	public static void main(String[] args) throws Exception
	{
		String request = new String(Files.readAllBytes(Paths.get(args[1])), "UTF-8");
		String reply = args.length > 2 ? new String(Files.readAllBytes(Paths.get(args[2])), "UTF-8") : null;
		Connection con = NGDBConnection.getDBConnection(new XMLParse().getValueFromXml(request, "CabinetName"), "LDAPExample");
		try
		{
			System.out.println(run(args[0], request, reply, con));
		}
		finally
		{
			NGDBConnection.closeDBConnection(con, "LDAPExample");
		}
	}

	/**
	 * Answers the hook's status and message, then the request as the hook passed it on (Output),
	 * the reason it refused it (Error), or for a sign-in the directory bound (DirectoryServer) or
	 * the token issued (Token).
	 */
	public static String run(String job, String request, String reply, Connection con)
	{
		XMLGenerator gen = new XMLGenerator();
		XMLParse parse = new XMLParse();
		ConnectDS status = new ConnectDS();
		StringBuilder out = new StringBuilder();
		try
		{
			if (job.equals("AuthenticateUser"))
			{
				status = new AuthenticateUser().DomainUserAth(request, con);
				if (status.getContext() != null)
					out.append(gen.writeValueOf("DirectoryServer", (String) status.getContext().getEnvironment().get(Context.PROVIDER_URL)));
				out.append(gen.writeValueOf("Token", status.getADFSToken()));
				status.close();
			}
			else if (job.equals("LDAPAddUser"))
			{
				LDAPAddUser hook = new LDAPAddUser();
				String xml = hook.executeIn(request, con, status).toString();
				if (reply != null)
					hook.addDomainInformation(con, parse.getValueFromXml(reply, "UserIndex"), parse.getValueFromXml(xml, "Name"),
							parse.getValueFromXml(xml, "DistinguishedName"));
				out.append(gen.writeValue("Output", xml));
			}
			else if (job.equals("LDAPDeleteUser"))
				out.append(gen.writeValue("Output", new LDAPDeleteUser().executeIn(request, con, status)));
			else if (job.equals("LDAPChangeUserProperty"))
				out.append(gen.writeValue("Output", new LDAPChangeUserProperty().executeIn(request, con, status).toString()));
			else if (job.equals("LDAPGetUserProperty"))
				out.append(gen.writeValueOf("DomainUser", new LDAPGetUserProperty().isDomainUser(
						Integer.parseInt(parse.getValueFromXml(request, "UserIndex")), con, request) ? "Y" : "N"));
			else if (job.equals("LDAPSetFTLCheck"))
				out.append(gen.writeValue("Output", new LDAPSetFTLCheck().executeIn(request)));
			else if (job.equals("LDAPProcessUserGroupRequest"))
			{
				LDAPProcessUserGroupRequest hook = new LDAPProcessUserGroupRequest();
				out.append(gen.writeValue("Output", hook.executeIn(request, con, status).toString()));
				if (reply != null)
					out.append(gen.writeValue("Reply", hook.executeOut(reply, con)));
			}
			else if (job.equals("LDAPDeleteMemberFromGroup"))
				out.append(gen.writeValue("Output", new LDAPDeleteMemberFromGroup().executeIn(request, con, status).toString()));
			else
				throw new IllegalArgumentException("Unknown job " + job);
		}
		catch (Exception e)
		{
			out.append(gen.writeValueOf("Error", e.getMessage()));
		}
		return "<LDAPExample_Output>" + gen.writeValueOf("Status", String.valueOf(status.getStatus()))
				+ gen.writeValueOf("Message", status.getMessage()) + out + "</LDAPExample_Output>";
	}
}
