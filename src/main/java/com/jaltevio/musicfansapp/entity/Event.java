/*
 * Stores a concert event with its genres, interprets, city, coordinates and organizer, plus two
 * values that are not saved to the database. The priority value, once set by the caller, lets
 * events be sorted through compareTo.
 */
package com.jaltevio.musicfansapp.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;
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
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * The ignored properties are fields that Hibernate adds to lazy proxies, such as the organizer, so
 * Jackson skips them when serializing.
 */
@Entity
@Data
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class Event implements Comparable<Event>{

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "sequence_event")
    @Column(name = "id_event")
    private Integer idEvent;
    @NotNull
    private String eventName;
    @NotNull
    private Date startDate;
    @NotNull
    private Integer minPrice;
    private Integer maxPrice;
    @NotNull
    private Boolean openAir;
    @NotNull
    private Integer dayCount;
    private String ticketUrl;
    @Lob
    private String description;

    @ManyToOne
    private City city;

    // Every event needs coordinates, and cascading ALL means saving or deleting an event also
    // saves or deletes its Coords row.
    @ManyToOne(optional = false, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    private Coords ownCoords;

    // Not persisted, so it is null on each loaded event until the caller sets it.
    @Transient
    private Double priority;
    @Transient
    private Integer possibleFanCount;

    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "event_genre", joinColumns = @JoinColumn(name = "id_event"), inverseJoinColumns = @JoinColumn(name = "id_genre"))
    private Set<Genre> genres;

    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "event_interpret", joinColumns = @JoinColumn(name = "id_event"), inverseJoinColumns = @JoinColumn(name = "id_interpret"))
    private Set<Interpret> interprets;


    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "id_organizer")
    private Organizer organizer;


    @Override
    public int compareTo(Event e) {
        // Sorts ascending by priority, so a priority of 0.2 comes before 0.7; a null priority on
        // either event throws NullPointerException.
        return priority.compareTo(e.getPriority());
    }
}
