/*
 * Declares the two outgoing mails: a password reset carrying a token for an account, and a
 * contact-us message built from a MailBean.
 */
package com.sylatro.webjar.service.api;

import com.sylatro.webjar.entity.Result;
import com.sylatro.webjar.entity.UserAccount;
import com.sylatro.webjar.web.bean.MailBean;

public interface EmailService {
	
	Result<Integer> sendPasswordResetEmail(UserAccount userAccount, String resetToken);
	
	
	Result<Integer> sendContactUsEmail(MailBean mailBean);

}
