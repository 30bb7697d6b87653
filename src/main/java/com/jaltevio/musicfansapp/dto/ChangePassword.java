/*
 * Request body holding the new password for a logged-in user's change.
 */
package com.jaltevio.musicfansapp.dto;

import lombok.Data;

@Data
public class ChangePassword {

    private String password;

}
