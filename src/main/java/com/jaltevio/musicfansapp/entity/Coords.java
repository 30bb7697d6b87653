/*
 * JPA entity storing one latitude and longitude pair under a sequence-generated id;
 * CoordsRepository filters these rows by their distance from a point.
 */
package com.jaltevio.musicfansapp.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "coords")
public class Coords {

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "sequence_coords")
    @Column(name = "id_coords")
    private Integer idCoords;

    private Double latitude;

    private Double longitude;
}
