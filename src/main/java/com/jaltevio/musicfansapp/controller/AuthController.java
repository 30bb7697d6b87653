/*
 * Handles the anonymous account flows: the login-failure reply, registration, a password reset by
 * e-mail, and setting a new password from a reset token. It also handles a password change for the
 * logged-in user. Registration and the reset request first look the account up by e-mail in
 * AccountRepository, then delegate to AuthService. The reset link's base address uses the
 * configured frontend host and port, and a changed password is BCrypt-hashed with the shared
 * encoder before saving.
 */
package com.jaltevio.musicfansapp.controller;

import com.jaltevio.musicfansapp.dto.ChangePassword;
import com.jaltevio.musicfansapp.dto.ResetPasswordDTO;
import com.jaltevio.musicfansapp.entity.Account;
import com.jaltevio.musicfansapp.repository.AccountRepository;
import com.jaltevio.musicfansapp.service.AuthService;
import com.jaltevio.musicfansapp.service.SecurityService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.authentication.DisabledException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class AuthController {

    @Autowired
    private AccountRepository accountRepository;
    @Autowired
    private SecurityService securityService;
    @Autowired
    private AuthService authService;
    /**
     * The configured frontend host and port replace the request's own host and port when the reset
     * link's base URL is built.
     */
    @Value("${frontend.host}")
    private String frontendHost;
    @Value("${frontend.port}")
    private Integer frontendPort;

    @Autowired
    private BCryptPasswordEncoder encoder;

    /**
     * Reads the last authentication exception Spring Security stored in the session, prints a
     * message to standard output depending on whether it is a DisabledException, and answers 401
     * in every case.
     */
    @GetMapping("/login")
    public ResponseEntity<Object> login(HttpServletRequest request) {
        AuthenticationException e = (AuthenticationException) request.getSession().getAttribute("SPRING_SECURITY_LAST_EXCEPTION");
        if (e instanceof DisabledException) {
            System.out.println("Váš účet ještě není aktivován. Aktivujte jej pomocí odkazu, který Vám byl odeslán na registrační e-mail." +
                    " Zkontrolujte také schránku s nevyžádanou poštou. Pokud Vám zpráva nebyla doručena," +
                    " obraťte se na technickou podporu.");
        } else {
            System.out.println("Špatný e-mail anebo heslo.");
        }
        return ResponseEntity.status(HttpStatus.UNAUTHORIZED).body("Unauthorizated");
    }


    @PostMapping("/register")
    public ResponseEntity<Object> registerUser(@Valid @RequestBody Account registerUser, HttpServletRequest request) {
        // kontrola, zda neexistuje účet se stejným e-mailem
        Account userCheck = accountRepository.findByEmail(registerUser.getEmail());

        // An existing account with the same e-mail stops registration with 400 before AuthService
        // runs.
        if (userCheck != null) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body("Email address already in use!");
        }
        // registrace účtu
        if (authService.register(registerUser)) {
            return ResponseEntity.ok("User registered successfully");
        }
        // A false result from AuthService.register gives a generic 400.
        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body("Nastala chyba při registraci uživatele");
    }

    @PostMapping("/resetPassword")
    public ResponseEntity<Object> resetPassword(@RequestBody String email, HttpServletRequest request) {
        // základní url
        String baseUrl = String.format("%s://%s:%d%s",
                request.getScheme(),
                frontendHost,
                frontendPort,
                request.getContextPath());
        Account account = accountRepository.findByEmail(email);
        // AuthService receives the lookup result as is, null included, and a false return becomes
        // 404.
        if (authService.resetPassword(account, baseUrl)) {
            return ResponseEntity.status(HttpStatus.ACCEPTED).body("E-mail pro změnu hesla byl úspěšně odeslán.");
        }
        return ResponseEntity.status(HttpStatus.NOT_FOUND).body("Účet s tímto e-mailem nebyl nalezen nebo došlo k chybě při odesílání e-mailu.");
    }

    @PostMapping("/newPassword")
    public ResponseEntity<Object> newPassword(@RequestBody ResetPasswordDTO resetPasswordDTO, HttpServletRequest request) {
        // AuthService reports the outcome as a servlet status code: 200 and 401 map to their own
        // messages, and any other code becomes a 404 about the e-mail.
        int httpStatus = authService.setNewPassword(resetPasswordDTO);
        switch (httpStatus) {
            case HttpServletResponse.SC_OK:
                return ResponseEntity.ok("Heslo bylo změněno.");
            case HttpServletResponse.SC_UNAUTHORIZED:
                return ResponseEntity.status(HttpStatus.UNAUTHORIZED).body("Token z URL není validní.");
            default:
                return ResponseEntity.status(HttpStatus.NOT_FOUND).body("Neplatný e-mail z URL.");
        }
    }

    @PostMapping("/changePassword")
    public ResponseEntity<Object> changePassword(@RequestBody ChangePassword password, HttpServletRequest request) {
        Account account = securityService.getAuthenticatedUser();
        if (account != null) {
            // Only the new password is read from the body; it is BCrypt-hashed before it replaces
            // the stored one.
            account.setPassword(encoder.encode(password.getPassword()));
            accountRepository.save(account);
            return ResponseEntity.ok("Heslo bylo změněno");
        } else {
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).body("Neautorizovaný uživatel.");
        }
    }
}
