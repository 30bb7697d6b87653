/*
 * Carries the filter read by the organizer recommend endpoint, where recommendedPriority 1 selects
 * genre matching and 2 interpret matching.
 */
package com.jaltevio.musicfansapp.dto;

import java.util.Date;

import lombok.Data;

@Data
public class RecommendFilterDTO {

    private Integer recommendedPriority;
    private Integer recommendedPrice;
    private Date recommendedDate;

}
