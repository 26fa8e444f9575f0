package com.example.mesolab;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

// **********************************************************************
// Mail sender class: plain-text mail through Gmail's SMTP server
// **********************************************************************

class GmailSender {

	private final String user;
	private final String password;

	GmailSender(String user, String password) {
		this.user = user;
		this.password = password;
	}

	// Sends from sender to the comma-separated recipients; errors go to the caller. The system
	// properties mail.smtp.host and mail.smtp.port point it at another server than Gmail's.
	public void sendMail(String subject, String body, String sender, String recipients) throws Exception {
		Properties props = new Properties();
		props.put("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.gmail.com"));
		props.put("mail.smtp.port", System.getProperty("mail.smtp.port", "587"));
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.starttls.enable", "true");
		// The accounts' addresses end their local part with a dot, which strict parsing refuses.
		props.put("mail.mime.address.strict", "false");
		Session session = Session.getInstance(props, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(user, password);
			}
		});
		MimeMessage message = new MimeMessage(session);
		message.setFrom(InternetAddress.parseHeader(sender, false)[0]);
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parseHeader(recipients, false));
		message.setSubject(subject);
		message.setText(body);
		Transport.send(message);
	}
}
