/*
 * Pairs a coordinate point with an integer distance; Lombok @Data generates its accessors.
 */
package com.jaltevio.musicfansapp.dto;

import com.jaltevio.musicfansapp.entity.Coords;

import lombok.Data;

@Data
public class CoordsDTO {

    private Coords coords;

    private int distance;

}
