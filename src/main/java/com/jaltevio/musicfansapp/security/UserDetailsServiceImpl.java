/*
 * Adapts Account rows to Spring Security: the login name is treated as an email, looked up through
 * AccountRepository, and turned into a User carrying one authority built from the account's role
 * name.
 */
package com.jaltevio.musicfansapp.security;

import com.jaltevio.musicfansapp.entity.Account;
import com.jaltevio.musicfansapp.repository.AccountRepository;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

/**
 * User details service nacitajici ucet podle e-mailu
 */
@Service
public class UserDetailsServiceImpl implements UserDetailsService {

    @Autowired
    private AccountRepository accountRepository;

    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {

        Account applicationUser = accountRepository.findByEmail(username);
        // UserDetailsService requires a missing user to raise UsernameNotFoundException rather
        // than return null.
        if (applicationUser == null) {
            throw new UsernameNotFoundException(username);
        }
        // The role name is used unchanged as the sole authority string.
        SimpleGrantedAuthority authority = new SimpleGrantedAuthority(applicationUser.getRole().getRoleName());
        List<GrantedAuthority> authorities = new ArrayList<>();
        authorities.add(authority);
        // The four true flags mark the user enabled, not expired, credentials not expired and not
        // locked; the stored password is handed on for the framework to check.
        return new User(applicationUser.getEmail(), applicationUser.getPassword(), true, true, true, true, authorities);

    }
}
