/*
 * Persistent genre whose id comes from the sequence_genre generator; genreType is required, and
 * the unique column forbids two genres with the same type.
 */
package com.jaltevio.musicfansapp.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
@Entity
public class Genre {

    @Id
    @GeneratedValue(strategy=GenerationType.SEQUENCE, generator="sequence_genre")
    private Integer idGenre;

    @Column(unique=true)
    @NotNull
    private String genreType;
}
