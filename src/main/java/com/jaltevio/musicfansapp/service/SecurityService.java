/*
 * Resolves the current user: the principal from the Spring Security context is turned into a
 * string and used as the email to load the matching Account.
 */
package com.jaltevio.musicfansapp.service;

import com.jaltevio.musicfansapp.entity.Account;
import com.jaltevio.musicfansapp.repository.AccountRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

@Service
public class SecurityService {

    @Autowired
    private AccountRepository accountRepository;

    /**
     * Needs an authentication in the current security context.
     */
    public String findLoggedInUsername() {
        return SecurityContextHolder.getContext().getAuthentication().getPrincipal().toString();
    }

    public Account getAuthenticatedUser(){
        return this.accountRepository.findByEmail(this.findLoggedInUsername());
    }


}
