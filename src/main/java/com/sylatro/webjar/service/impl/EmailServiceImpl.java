/*
 * Sends two kinds of plain-text mail over SMTP: a password reset token to an account's address and
 * a contact message to the site's own address. Both start from newMessage, which builds a fresh
 * Session from the host and port settings and sets the sender, then set recipient, subject and
 * text and call Transport.send. Failures, including malformed addresses, are caught and returned
 * as a Result with the exception's message, and only successful sends are logged.
 */
package com.sylatro.webjar.service.impl;

import com.sylatro.webjar.entity.Result;
import com.sylatro.webjar.entity.UserAccount;
import com.sylatro.webjar.service.api.EmailService;
import com.sylatro.webjar.web.bean.MailBean;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Sends the site's mail over SMTP, at the host and port of the settings, from the site's address.
 */
@Service
public class EmailServiceImpl implements EmailService {

    private static final Logger LOG = LoggerFactory.getLogger(EmailServiceImpl.class);

    @Value("${app.mail.host}")
    private String host;

    @Value("${app.mail.port}")
    private String port;

    /**
     * The sender of every message and also the recipient of contact mail.
     */
    @Value("${app.mail.address}")
    private String siteAddress;

    @Value("${app.name}")
    private String appName;

    @Override
    public Result<Integer> sendPasswordResetEmail(UserAccount account, String token) {
        try {
            MimeMessage message = newMessage();
            // An address InternetAddress cannot parse throws AddressException, a
            // MessagingException, so it ends in the catch rather than reaching the caller.
            message.setRecipient(Message.RecipientType.TO, new InternetAddress(account.getEmailAddr()));
            message.setSubject(appName + " password reset");
            message.setText("Your password reset token is:\n\n" + token + "\n");
            Transport.send(message);
            LOG.info("password reset mail sent to '{}'", account.getEmailAddr());
            // The Result carries 1, the count of messages sent.
            return new Result<Integer>(1);
        } catch (MessagingException | UnsupportedEncodingException e) {
            return new Result<Integer>(e.getMessage(), e);
        }
    }

    @Override
    public Result<Integer> sendContactUsEmail(MailBean mail) {
        try {
            MimeMessage message = newMessage();
            message.setRecipient(Message.RecipientType.TO, new InternetAddress(siteAddress));
            // Answers go to the sender, while the mail itself leaves from the site's address.
            message.setReplyTo(new InternetAddress[] { new InternetAddress(mail.getEmail(), mail.getName()) });
            message.setSubject(mail.getSubject());
            // The body opens with a From line naming the sender from the bean, then a blank line
            // and the message text.
            message.setText("From: " + mail.getName() + " <" + mail.getEmail() + ">\n\n" + mail.getMessage());
            Transport.send(message);
            LOG.info("contact mail sent from '{}'", mail.getEmail());
            return new Result<Integer>(1);
        } catch (MessagingException | UnsupportedEncodingException e) {
            return new Result<Integer>(e.getMessage(), e);
        }
    }

    /**
     * Each call makes new Properties and a new Session, so no session is shared between sends; the
     * UnsupportedEncodingException comes from the InternetAddress constructor that takes a
     * personal name.
     */
    private MimeMessage newMessage() throws MessagingException, UnsupportedEncodingException {
        Properties props = new Properties();
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.port", port);
        MimeMessage message = new MimeMessage(Session.getInstance(props));
        message.setFrom(new InternetAddress(siteAddress, appName));
        return message;
    }

}
