// Stand-in for SBT SDK com.ibm.sbt.services.client.email.DefaultMimeEmailFactory: mails from JSON sent through javax.mail (session java:comp/env/emailNotification, else smtp.host/smtp.port).
package com.ibm.sbt.services.client.email;

import com.ibm.commons.util.io.json.JsonObject;

import java.util.Date;
import java.util.Map;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class DefaultMimeEmailFactory implements MimeEmailFactory {

	private static final DefaultMimeEmailFactory INSTANCE = new DefaultMimeEmailFactory();

	public static MimeEmailFactory getInstance() {
		return INSTANCE;
	}

	public MimeEmail createMimeEmail(JsonObject json) throws MimeEmailException {
		return new AbstractMimeEmail(json) {
			public void send() throws MimeEmailException {
				if (getTo().isEmpty() && getCC().isEmpty() && getBCC().isEmpty()) {
					throw new MimeEmailException("The email's to, cc, and bcc fields are empty.");
				}
				try {
					MimeMessage msg = new MimeMessage(getSession());
					msg.setFrom();
					msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(getCommaSeparatedTo(), true));
					msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(getCommaSeparatedCC(), true));
					msg.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(getCommaSeparatedBCC(), true));
					msg.setSubject(getSubject(), "UTF-8");
					msg.setSentDate(new Date());
					MimeMultipart alternative = new MimeMultipart("alternative");
					for (MimePart part : getMimeParts()) {
						MimeBodyPart body = new MimeBodyPart();
						body.setContent(part.getContent(), part.getMimeType() + "; charset=utf-8");
						for (Map.Entry<String, String> header : part.getHeaders().entrySet()) {
							body.addHeader(header.getKey(), header.getValue());
						}
						alternative.addBodyPart(body);
					}
					msg.setContent(alternative);
					Transport.send(msg);
				} catch (MessagingException e) {
					throw new MimeEmailException(e);
				}
			}
		};
	}

	/** The server's mail session from JNDI, else one on the system properties smtp.host and smtp.port. */
	static Session getSession() {
		try {
			return (Session) new InitialContext().lookup("java:comp/env/emailNotification");
		} catch (NamingException e) {
			Properties props = new Properties();
			props.put("mail.smtp.host", System.getProperty("smtp.host", "127.0.0.1"));
			props.put("mail.smtp.port", System.getProperty("smtp.port", "25"));
			return Session.getInstance(props);
		}
	}
}
