package com.jaltevio.musicfansapp.entity;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

/**
 * Holds Double weights only; the id must be set by the caller, since no generator is declared.
 */
@Entity
@Data
public class Configuration {

    @Id
    private Integer idConfiguration;
    private Double priorityPrice;
    private Double priorityDayToConcert;
    private Double priorityOpenAir;
    private Double priorityDayCount;
    private Double priorityInterprets;
    private Double priorityGenre;
    private Double priorityGenreInterpretEquals;
    private Double priorityDayDifference;
}
