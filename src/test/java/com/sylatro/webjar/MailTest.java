/*
 * Tests sending mail through BasicsService.sendMail and EmailService.sendPasswordResetEmail
 * against a GreenMail SMTP server. The received message's recipient, reply-to address, subject and
 * body are then read back. Each test that needs the server starts its own and stops it in a
 * finally block. This frees the port for the next test and leaves no server for the test that
 * expects sending to fail.
 */
package com.sylatro.webjar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.sylatro.webjar.entity.Result;
import com.sylatro.webjar.entity.UserAccount;
import com.sylatro.webjar.service.api.BasicsService;
import com.sylatro.webjar.service.api.EmailService;
import com.sylatro.webjar.web.bean.MailBean;
import com.sylatro.webjar.web.config.WebjarSpringContext;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Mail over SMTP to GreenMail, on the port that the test server's settings name. */
class MailTest {

    /**
     * Set once before the tests run, by starting the test server, which also supplies the mail
     * port setting.
     */
    private static BasicsService service;

    @BeforeAll
    static void startServer() throws Exception {
        service = TestServer.start();
    }

    private static GreenMail smtp() {
        // Integer.getInteger gives null when the property is missing, and unboxing that null
        // throws. So this helper works only after startServer has run.
        GreenMail greenMail = new GreenMail(new ServerSetup(Integer.getInteger("app.mail.port"), "localhost", "smtp"));
        greenMail.start();
        return greenMail;
    }

    private static MailBean contactMessage() {
        MailBean mail = new MailBean();
        mail.setName("Jane Roe");
        mail.setEmail("jane@mail.example");
        mail.setSubject("A question");
        mail.setMessage("How do I sign in?");
        return mail;
    }

    @Test
    void contactMessageGoesToTheSiteWithTheSenderAsReplyTo() throws Exception {
        GreenMail greenMail = smtp();
        try {
            // sendMail reports one message sent.
            assertEquals(1, service.sendMail(contactMessage()).get());

            MimeMessage received = greenMail.getReceivedMessages()[0];
            // The contact message goes to the site's own address, not to the sender. The sender is
            // reached through the reply-to header instead.
            assertEquals("webjar@localhost", received.getAllRecipients()[0].toString());
            assertEquals("jane@mail.example", ((InternetAddress) received.getReplyTo()[0]).getAddress());
            assertEquals("A question", received.getSubject());
            assertTrue(GreenMailUtil.getBody(received).contains("How do I sign in?"));
        } finally {
            greenMail.stop();
        }
    }

    @Test
    void passwordResetMailCarriesTheToken() throws Exception {
        EmailService email = WebjarSpringContext.getAnnotationConfigApplicationContext().getBean(EmailService.class);
        UserAccount account = new UserAccount();
        account.setEmailAddr("jdoe@mail.example");
        GreenMail greenMail = smtp();
        try {
            // The result counts one message, and the token passed in must appear in the body.
            assertEquals(1, email.sendPasswordResetEmail(account, "reset-token-42").get());

            MimeMessage received = greenMail.getReceivedMessages()[0];
            assertEquals("jdoe@mail.example", received.getAllRecipients()[0].toString());
            assertEquals("webjar password reset", received.getSubject());
            assertTrue(GreenMailUtil.getBody(received).contains("reset-token-42"));
        } finally {
            greenMail.stop();
        }
    }

    @Test
    void smtpServerDownGivesAnErrorResult() {
        // No GreenMail server runs in this test. The failure comes back inside the result, with a
        // null value, a message and an error, rather than as an exception.
        Result<Integer> result = service.sendMail(contactMessage());

        assertNull(result.get());
        assertNotNull(result.message());
        assertNotNull(result.error());
    }
}
