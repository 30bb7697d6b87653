/*
 * Request body for setting a new password with a mailed reset token.
 */
package com.jaltevio.musicfansapp.dto;

import lombok.Data;

@Data
public class ResetPasswordDTO {

    private String email;
    private String token;
    private String password;

}
