/*
 * Handles registration, password-reset requests and setting a new password, hashing passwords with
 * BCrypt and mailing users through ApiService.sendEmail. Registration and reset requests persist
 * the account only after the mail has gone out. A reset takes two steps. resetPassword stores a
 * random token with a one-hour expiry and mails a link carrying the e-mail and the token.
 * setNewPassword later accepts the new password only if that token matches and has not expired,
 * then clears it.
 */
package com.jaltevio.musicfansapp.service;

import com.jaltevio.musicfansapp.dto.ResetPasswordDTO;
import com.jaltevio.musicfansapp.entity.Account;
import com.jaltevio.musicfansapp.entity.AppRole;
import com.jaltevio.musicfansapp.repository.AccountRepository;
import com.jaltevio.musicfansapp.repository.RoleRepository;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Service;

@Service
public class AuthService {
    @Autowired
    private AccountRepository accountRepository;

    @Autowired
    private RoleRepository roleRepository;

    @Autowired
    private BCryptPasswordEncoder passwordEncoder;

    @Autowired
    private ApiService apiService;

    private static final Logger logger = LoggerFactory.getLogger(AuthService.class);

    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    /**
     * Builds a string of length characters, each drawn independently from alphabet by
     * SecureRandom. With the 62-character alphabet used below and a length of 8, there are 62^8
     * possible tokens.
     */
    private static String randomToken(int length, String alphabet) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(SECURE_RANDOM.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    /**
     * Provede registraci nového uživatele - konta fanouška/organizátora
     * @param registerUser
     */
    public boolean register(Account registerUser) {
        // The plain password is replaced by its BCrypt hash before the role is chosen or anything
        // is saved.
        registerUser.setPassword(passwordEncoder.encode(registerUser.getPassword()));
        AppRole userRole;

        if (registerUser.isFan()) {
            userRole = roleRepository.findByRoleName("ROLE_FAN");

        } else {
            userRole = roleRepository.findByRoleName("ROLE_ORGANIZER");
        }

        registerUser.setRole(userRole);
        String subject = "Potvrzení registrace";
        String content ="<html><body>Děkujeme za registraci do <b>Portálu pro hudební fanoušky</b>.<br/>\n" +
                "Toto je automatická zpráva, prosím neodpovídejte na ni.</body></html>";

        // The account is saved only when the confirmation mail went out; otherwise nothing is
        // stored and false is returned.
        if (apiService.sendEmail(registerUser.getEmail(), subject, content)){
            accountRepository.save(registerUser);
            return true;
        }

        logger.error("Nastala chyba při odesílány zprávy o registraci uživatele na email " + registerUser.getEmail());
        return false;
    }

    /**
     * The expiry is the current time plus one hour.
     */
    private Date getExpirationToken() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        return calendar.getTime();
    }

    /**
     * Vrací true, pokud odeslání zprávy proběhlo v pořádku
     * false, pokud odeslání neproběhlo/uživatel neexistuje
     */
    public boolean resetPassword(Account account, String baseUrl) {
        //kontrola, zda existuje uživatelský účet s daným e-mailem
        if(account == null){
            return false;
        }
        //generování náhodného tokenu pro obnovení hesla
        account.setPasswordResetToken(randomToken(8,"0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"));
        //nastavení expiračního datumu pro aktuální token
        account.setTokenExpiredDate(getExpirationToken());

        // The e-mail is URL-encoded because characters such as + or @ would otherwise be changed
        // in the query string. The token needs no encoding, since it holds only letters and
        // digits.
        String url = baseUrl + "/newPassword?email=" + URLEncoder.encode(account.getEmail(), StandardCharsets.UTF_8) + "&token=" + account.getPasswordResetToken();
        String subject = "Zapomenuté heslo";
        String content ="<html><body>Tento e-mail byl vygenerován ze žádosti o obnovení hesla.<br/>\n" +
                "Heslo obnovíte pomocí tohoto odkazu:" +
                "<a href=\""+ url + "\">" + url + "</a>" +
                "<br/><br/>" +
                "Toto je automatická zpráva, prosím neodpovídejte na ni.</body></html>";

        // The token and expiry are already set on the object, but they are persisted only if the
        // link was mailed.
        if (apiService.sendEmail(account.getEmail(), subject, content)){
            accountRepository.save(account);
            return true;
        }

        return false;
    }

    /**
     * Nastavení nového hesla po požadavku na jeho zapomenutí
     * @param resetPasswordDTO
     * @return HTTP kód
     */
    public int setNewPassword(ResetPasswordDTO resetPasswordDTO){
        // Returns an HTTP status code rather than throwing: 404 for an unknown e-mail, 401 for a
        // missing, expired or mismatched token, and 200 after the password is changed.
        Account account = accountRepository.findByEmail(resetPasswordDTO.getEmail());
        if(account == null)
            return HttpServletResponse.SC_NOT_FOUND;

        // A token is still accepted at the exact expiry instant, because the check allows equal
        // dates.
        Date actualDate = Calendar.getInstance().getTime();
        Date expiredTokenDate = account.getTokenExpiredDate();
        String accountToken = account.getPasswordResetToken();
        //kontrola zda aktuální datum je dřívější nebo stejný než expirační datum tokenu
        //kontrola tokenu - kód 401 pokud token chybí (nebyl vyžádán nebo už byl použit) nebo je datum vypršené
        if(expiredTokenDate == null || !(actualDate.compareTo(expiredTokenDate) <= 0) || !accountToken.equals(resetPasswordDTO.getToken()))
            return HttpServletResponse.SC_UNAUTHORIZED;

        account.setPassword(passwordEncoder.encode(resetPasswordDTO.getPassword()));
        //token platí jen pro jednu změnu hesla
        account.setPasswordResetToken(null);
        // Clearing the expiry as well means a later attempt with the same link fails at the
        // null-expiry check.
        account.setTokenExpiredDate(null);
        accountRepository.save(account);
        return HttpServletResponse.SC_OK;
    }
}
