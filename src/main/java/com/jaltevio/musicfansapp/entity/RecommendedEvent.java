/*
 * JPA entity linking one account to one event, with the fan's like, a priority and whether a
 * notice is wanted; both links are required and load eagerly.
 */
package com.jaltevio.musicfansapp.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.Data;

/**
 * A fan's answer to a recommended event; the controllers set the account from the login.
 */
@Data
@Entity
public class RecommendedEvent {

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "sequence_recommended_event")
    private Long idRecommendedEvent;

    /**
     * Kept out of JSON, so the account with its password data never appears in answers, and a
     * posted body cannot set it.
     */
    @JsonIgnore
    @ManyToOne(optional = false, fetch = FetchType.EAGER)
    @JoinColumn(name = "id_account")
    private Account account;

    @ManyToOne(optional = false, fetch = FetchType.EAGER)
    @JoinColumn(name = "id_event")
    private Event event;

    private Boolean liked;

    private Double priority;

    private Boolean sendNotice;
}
