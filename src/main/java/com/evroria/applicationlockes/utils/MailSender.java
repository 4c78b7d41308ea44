package com.evroria.applicationlockes.utils;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a plain text mail over SMTP, logging in with the account given to the constructor.
 *
 * The server is a setting, read from the Java system properties:
 * "mail.smtp.host" (default smtp.&lt;domain of the sender&gt;, e.g. smtp.gmail.com),
 * "mail.smtp.port" (default 465),
 * "mail.smtp.ssl.enable" (default "true" on port 465, else "false") and
 * "mail.smtp.auth" (default "true").
 */
public class MailSender extends Authenticator {

    private String user;
    private String password;

    public MailSender(String user, String password) {
        this.user = user;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }

    /**
     * recipients is one address or several separated by commas. Throws when the mail is not sent.
     */
    public synchronized void sendMail(String subject, String body, String sender, String recipients) throws Exception {
        String port = System.getProperty("mail.smtp.port", "465");
        Properties props = new Properties();
        props.put("mail.transport.protocol", "smtp");
        props.put("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp." + sender.substring(sender.indexOf('@') + 1)));
        props.put("mail.smtp.port", port);
        props.put("mail.smtp.ssl.enable", System.getProperty("mail.smtp.ssl.enable", port.equals("465") ? "true" : "false"));
        props.put("mail.smtp.auth", System.getProperty("mail.smtp.auth", "true"));

        Session session = Session.getInstance(props, this);
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(sender));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
        message.setSubject(subject);
        message.setText(body);
        Transport.send(message);
    }
}
