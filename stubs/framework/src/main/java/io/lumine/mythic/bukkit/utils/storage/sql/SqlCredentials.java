// Stand-in for the framework's SQL login details.
package io.lumine.mythic.bukkit.utils.storage.sql;

import lombok.Builder;
import lombok.Getter;

/**
 * Where and as whom to log in to an SQL server. Unset values default to root, an empty password,
 * localhost, port 3306 and database {@code test}.
 */
@Getter
@Builder
public class SqlCredentials {
    @Builder.Default private final String username = "root";
    @Builder.Default private final String password = "";
    @Builder.Default private final String database = "test";
    @Builder.Default private final String address = "localhost";
    @Builder.Default private final int port = 3306;

    @Override
    public String toString() {
        // The password is left out on purpose.
        return "SqlCredentials{" + username + "@" + address + ":" + port + "/" + database + "}";
    }
}
