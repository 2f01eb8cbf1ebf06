/*
 * Builds and sends a MIME email through a JavaMail session looked up by JNDI, using sender details
 * and an on/off switch from the admin configuration. Parts parsed from JSON become BoardsMimePart
 * objects, which may carry text or bytes and may be flagged as related. send() collects
 * non-related parts as alternatives and, when any related part exists, nests those alternatives as
 * the first child of a related multipart followed by the related parts.
 */
package com.caldavel.boards.mail;

import com.ibm.commons.util.io.json.JsonObject;
import com.ibm.sbt.services.client.email.AbstractMimeEmail;
import com.ibm.sbt.services.client.email.MimeEmail;
import com.ibm.sbt.services.client.email.MimeEmailException;
import com.ibm.sbt.services.client.email.MimePart;
import com.caldavel.boards.common.model.AdminConfigurationObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class BoardsMimeEmail extends AbstractMimeEmail implements MimeEmail {
	private static final String clsName = BoardsMimeEmail.class.getName();
	private static final Logger log = Logger.getLogger(clsName);

	/**
	 * Supplies the send switch and the sender address and name; send() dereferences it, so it must
	 * be set before sending.
	 */
	AdminConfigurationObject config = null;

	/**
	 * Constructs an instance.
	 * 
	 * @param config
	 */
	public BoardsMimeEmail(AdminConfigurationObject config) {
		this.config = config;
	}

	/**
	 * Constructs an instance.
	 * 
	 * @param to
	 * @param cc
	 * @param bcc
	 * @param subject
	 * @param mimeParts
	 * @param config
	 */
	public BoardsMimeEmail(List<String> to, List<String> cc, List<String> bcc,
			String subject, List<MimePart> mimeParts, AdminConfigurationObject config) {
		super(to, cc, bcc, subject, mimeParts);
		this.config = config;
	}

	/**
	 * Constructs an instance from the specified JSON object.
	 * 
	 * @param json
	 * @param config
	 * @throws MimeEmailException
	 */
	public BoardsMimeEmail(JsonObject json, AdminConfigurationObject config)
			throws MimeEmailException {
		super(json);
		this.config = config;
	}

	/**
	 * Create an actual MIME parts list from a List of JSON object
	 */
	@Override
	protected List<MimePart> createMimeParts(List<JsonObject> mimeParts)
			throws MimeEmailException {
		// Each JSON part becomes a BoardsMimePart, so send() can read its byte content and related
		// flag.
		List<MimePart> parts = new ArrayList<MimePart>(mimeParts.size());
		for (JsonObject json : mimeParts) {
			parts.add(new BoardsMimePart(json));
		}
		return parts;
	}

	/**
	 * Shared by all instances and filled lazily on first use by getMailSession.
	 */
	private static Session mailSession = null;

	private static Session getMailSession() {
		if (mailSession == null) {
			try {
				InitialContext cxt;
				cxt = new InitialContext();
				// On a NamingException the stack trace is printed and the field stays null, so the
				// lookup is tried again on the next call.
				mailSession = (Session) cxt.lookup("java:comp/env/emailNotification");
			} catch (NamingException e) {
				e.printStackTrace();
			}

		}
		return mailSession;
	}

	public void send() throws MimeEmailException {
		final String funcName = "send";
		// The disabled check comes before the recipient check, so with emails off even a message
		// without recipients returns quietly.
		if (!config.isSendEmails()) {
			log.logp(Level.WARNING, clsName, funcName, "Emails are disabled");
			return;
		}
		if (getTo().isEmpty() && getCC().isEmpty() && getBCC().isEmpty()) {
			throw new MimeEmailException(
					"The email's to, cc, and bcc fields are empty.");
		}

		try {
			Session session = getMailSession();

			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(config.getEmailSenderAddress(),
					config.getEmailSenderName()));
			msg.setRecipients(Message.RecipientType.TO,
					InternetAddress.parse(getCommaSeparatedTo(), true));
			msg.setRecipients(Message.RecipientType.CC,
					InternetAddress.parse(getCommaSeparatedCC(), true));
			msg.setRecipients(Message.RecipientType.BCC,
					InternetAddress.parse(getCommaSeparatedBCC(), true));
			msg.setSubject(getSubject());
			msg.setSentDate(new Date());

			MimeMultipart mmpRel = new MimeMultipart("related");
			MimeBodyPart mmpRelBody = new MimeBodyPart();
			MimeMultipart mmpAlt = new MimeMultipart("alternative");
			// Records whether the alternative multipart has already been nested into the related
			// one.
			boolean addedToRelated = false;

			for (MimePart part : getMimeParts()) {
				MimeBodyPart bodyPart = new MimeBodyPart();

				boolean isRelatedPart = false;

				if (part instanceof BoardsMimePart) {
					BoardsMimePart bmPart = (BoardsMimePart) part;
					// Set the content to be either text or bytes based on the
					// part's type, and
					// explicitly state the charset as UTF-8 to avoid encoding
					// problems with accented characters
					if (bmPart.isContentString)
						bodyPart.setContent(bmPart.getContent(), part.getMimeType() + "; charset=utf-8");
					else
						bodyPart.setDataHandler(new DataHandler(new ByteArrayDataSource(bmPart.getContentBytes(), part.getMimeType() + "; charset=utf-8")));
					if (bmPart.isRelated()) {
						isRelatedPart = true;
					}
				} else {
					bodyPart.setContent(part.getContent(), part.getMimeType());
				}

				Map<String, String> headers = part.getHeaders();
				Set<String> keys = headers.keySet();
				for (String key : keys) {
					bodyPart.addHeader(key, headers.get(key));

				}

				// On the first related part, the alternative multipart becomes the related
				// multipart's first body part; because it is held by reference, later non-related
				// parts still land inside it. Example: plain text, HTML, related image gives
				// related{ alternative{plain, HTML}, image }.
				if (isRelatedPart) {
					if (!addedToRelated) {
						mmpRelBody.setContent(mmpAlt);
						mmpRel.addBodyPart(mmpRelBody);
						addedToRelated = true;
					}
					mmpRel.addBodyPart(bodyPart);
				} else {
					mmpAlt.addBodyPart(bodyPart);
				}
			}

			// Without any related part the message content is just the alternative multipart.
			if (addedToRelated) {
				msg.setContent(mmpRel);
			} else {
				msg.setContent(mmpAlt);
			}

			Transport.send(msg);
		} catch (Exception e) {
			// Every failure, including address parsing and transport errors, reaches the caller as
			// a MimeEmailException.
			throw new MimeEmailException(e);
		}
	}
}
