package com.jaltevio.musicfansapp.entity;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;
import org.hibernate.annotations.Proxy;

/**
 * Holds Double weights only; the id must be set by the caller, since no generator is declared.
 * Not proxied, so getOne loads the row at once and the "Configurations" cache keeps a loaded entity.
 */
@Entity
@Data
@Proxy(lazy = false)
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
