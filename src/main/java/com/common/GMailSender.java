/*
 * Builds a JavaMail session from the SMTP settings in GlobalVariables, with STARTTLS and 10-second
 * connect and read timeouts, and sends one UTF-8 feedback mail per call. Host and port are read
 * when the sender is constructed. The user and password are read by the authenticator only at send
 * time.
 */
package com.common;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends the feedback form as one mail to the app's contact address over SMTP.
 */
public class GMailSender
{
	private Session session;

	public GMailSender()
	{
		Properties props = new Properties();
		props.put("mail.smtp.host", GlobalVariables.SMTP_HOST);
		props.put("mail.smtp.port", GlobalVariables.SMTP_PORT);
		props.put("mail.smtp.starttls.enable", "true");
		props.put("mail.smtp.connectiontimeout", "10000");
		props.put("mail.smtp.timeout", "10000");
		Authenticator authenticator = null;
		// With an empty user, no authenticator is set and mail.smtp.auth stays unset, so the
		// server is contacted without login.
		if (!GlobalVariables.SMTP_USER.equals(""))
		{
			props.put("mail.smtp.auth", "true");
			authenticator = new Authenticator()
			{
				protected PasswordAuthentication getPasswordAuthentication()
				{
					return new PasswordAuthentication(GlobalVariables.SMTP_USER, GlobalVariables.SMTP_PASSWORD);
				}
			};
		}
		session = Session.getInstance(props, authenticator);
	}

	public void sendMailToContactUs(String name, String email, String description) throws Exception
	{
		MimeMessage message = new MimeMessage(session);
		// The sender is the SMTP user when one is set, otherwise the contact address.
		message.setFrom(new InternetAddress(GlobalVariables.SMTP_USER.equals("") ? GlobalVariables.CONTACT_US_EMAIL : GlobalVariables.SMTP_USER));
		// Reply-To carries the form's address, so a reply reaches the person who wrote the
		// feedback.
		message.setReplyTo(new InternetAddress[] { new InternetAddress(email, name) });
		message.setRecipient(Message.RecipientType.TO, new InternetAddress(GlobalVariables.CONTACT_US_EMAIL));
		message.setSubject("Galvovia feedback from " + name, "UTF-8");
		message.setText("Name : " + name + "\nEmail : " + email + "\n\n" + description, "UTF-8");
		// Connection, login and delivery failures throw out of this method to the caller.
		Transport.send(message);
	}
}
