/*
 * Persistent interpret with a required name, city and genre; contact, web page, email and admin
 * confirmation may stay null.
 */
package com.jaltevio.musicfansapp.entity;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
@Entity
public class Interpret {

    @Id
    @GeneratedValue(strategy=GenerationType.SEQUENCE, generator="sequence_interpret")
    private Integer idInterpret;

    @NotNull
    private String interpretName;

    private String contact;
    private String webPage;
    private String email;
    @NotNull
    private String city;

    /**
     * optional=false makes the genre mandatory, and the MERGE cascade merges the attached Genre
     * whenever the Interpret is merged.
     */
    @ManyToOne(optional = false, fetch = FetchType.EAGER, cascade = CascadeType.MERGE)
    private Genre genre;

    private Boolean adminConfirmed;

}
