/*
 * JPA entity for a fan's preferences, stored in table fan: a location, numeric limits and an
 * open-air flag, plus the genres and interprets the fan follows, linked through join tables.
 */
package com.jaltevio.musicfansapp.entity;

import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "fan")
public class Fan {

    @Id
    @GeneratedValue(strategy= GenerationType.SEQUENCE, generator="sequence_fan")
    @Column(name = "id_fan")
    private Integer idFan;

    /**
     * Eager and cascaded with ALL, so persisting or merging a Fan also writes its Coords in the
     * same operation.
     */
    @ManyToOne(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    private Coords ownCoords;

    private Integer recommendRadius;

    private Integer dayToConcert;

    private Integer maxPrice;

    private Integer dayCount;

    private Boolean openAir;

    /**
     * Neither set cascades, so each Genre or Interpret added here must already be persisted;
     * saving the fan writes only the fan_genre or fan_interpret link rows.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "fan_genre",
            joinColumns = @JoinColumn(name = "id_fan", unique = false),
            inverseJoinColumns = @JoinColumn(name = "id_genre", unique = false)
    )
    private Set<Genre> genres;

    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "fan_interpret",
            joinColumns = @JoinColumn(name = "id_fan", unique = false),
            inverseJoinColumns = @JoinColumn(name = "id_interpret", unique = false)
    )
    private Set<Interpret> interprets;

}
