/*
 * Flattens an Account into the row the admin account list returns: plain fields are copied, the
 * role becomes its name string, and Lombok's @Data supplies the getters the JSON answer reads.
 */
package com.jaltevio.musicfansapp.dto;

import com.jaltevio.musicfansapp.entity.Account;

import java.util.Date;

import lombok.Data;

/**
 * Account as the admin list shows it, without the password hash and tokens.
 */
@Data
public class AccountAdminDTO {

    private Integer idAccount;
    private String email;
    private String name;
    private String surname;
    private String role;
    private boolean fan;
    private Date registered;

    public AccountAdminDTO(Account account) {
        this.idAccount = account.getIdAccount();
        this.email = account.getEmail();
        this.name = account.getName();
        this.surname = account.getSurname();
        // Every account passed in must have a role, since getRole() is dereferenced here.
        this.role = account.getRole().getRoleName();
        this.fan = account.isFan();
        this.registered = account.getRegistered();
    }
}
