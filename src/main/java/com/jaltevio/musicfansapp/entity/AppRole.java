package com.jaltevio.musicfansapp.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * Rows ROLE_ADMIN, ROLE_FAN and ROLE_ORGANIZER come from data.sql.
 */
@Data
@Entity
@Table(name = "app_role")
public class AppRole {

    @Id
    @Column(name = "id_role")
    private Integer idRole;

    private String roleName;
}
