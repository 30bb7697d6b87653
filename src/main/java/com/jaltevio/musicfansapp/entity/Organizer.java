/*
 * Persistent organizer record holding its own location and numeric recommendation settings, stored
 * in table organizer with ids from sequence_organizer.
 */
package com.jaltevio.musicfansapp.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;

/**
 * Jackson skips the hibernateLazyInitializer and handler properties that Hibernate proxies add, so
 * a proxied Organizer can be serialized to JSON.
 */
@Data
@Entity(name = "Organizer")
@Table(name = "organizer")
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class Organizer {

    @Id
    @GeneratedValue(strategy= GenerationType.SEQUENCE, generator="sequence_organizer")
    private Integer idOrganizer;

    @ManyToOne(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    private Coords ownCoords;

    private Integer nextWeekCount;
    private Integer weekRange;
    private Integer recommendRadius;
    private Integer recommendPrice;

}
