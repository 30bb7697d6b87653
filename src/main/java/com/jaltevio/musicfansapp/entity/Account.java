/*
 * JPA entity for a user account: it holds login data, an email and password-reset token state, and
 * a required role, plus optional fan and organizer profiles that are loaded eagerly and saved or
 * removed along with the account.
 */
package com.jaltevio.musicfansapp.entity;

import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Transient;
import javax.validation.constraints.Email;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.Data;
import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;

@Data
@Entity
public class Account {

    /**
     * The key comes from the named sequence generator, so it stays null until the entity is
     * persisted.
     */
    @Id
    @GeneratedValue(strategy= GenerationType.SEQUENCE, generator="sequence_account")
    private Integer idAccount;
    /**
     * Validation rejects a malformed address, and the unique column makes the database refuse a
     * second account with the same email.
     */
    @Email(message = "Bad e-mail format.")
    @Column(unique = true)
    private String email;
    @NotNull
    private String name;
    @NotNull
    private String surname;
    @NotNull
    @Size(max = 255)
    private String password;
    /**
     * Kept only in memory and never written to the table.
     */
    @Transient
    private String passwordConfirm;
    private Date tokenExpiredDate;

    /**
     * For a boolean field named this way, Lombok generates isFan() and setFan().
     */
    private boolean isFan;
    /**
     * Hibernate sets this on every update and sets registered once, on insert.
     */
    @UpdateTimestamp
    private Date updated;
    @CreationTimestamp
    private Date registered;
    private String passwordResetToken;
    private String emailConfirmToken;
    private boolean passwordResetConfirm;

    /**
     * Every account must reference a role through id_role.
     */
    @ManyToOne(optional = false, fetch = FetchType.EAGER)
    @JoinColumn(name = "id_role")
    private AppRole role;

    /**
     * Cascade ALL applies persist, merge and remove to the linked Fan row as well.
     */
    @OneToOne(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    @JoinColumn(name= "id_fan")
    private Fan acountFan;

    @OneToOne(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    @JoinColumn(name= "id_organizer")
    private Organizer accountOrganizer;

}
