/*
 * JPA entity for a city; the name, district and region are required, and each city must have
 * coordinates, which load with it.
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
public class City {

    @Id
    @GeneratedValue(strategy= GenerationType.SEQUENCE, generator="sequence_city")
    private Integer idCity;

    @NotNull
    private String cityName;

    @NotNull
    private String district;

    @NotNull
    private String region;

    /**
     * Saving or deleting a city cascades to its Coords.
     */
    @ManyToOne(optional = false, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    private Coords coords;
}
