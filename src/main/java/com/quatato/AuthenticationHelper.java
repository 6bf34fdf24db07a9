/*
 * Logs in to the design-time API with the stored credentials and, on success, saves cookies and
 * the CSRF token, fetches the workspace id and clears the stored session parameters.
 * authentication reports its outcome as an HTTP status code, and getWorkspaceId sends its own
 * request to the same API.
 */
package com.quatato;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.quatato.connectivity.GenericNetworkResponse;
import com.quatato.connectivity.OneDesignTimeApi;
import com.quatato.connectivity.entitys.responses.WorkspaceResponse;
import com.quatato.utils.CSRFTokenManager;
import com.quatato.utils.CookieManager;
import com.quatato.utils.QuatatoLogger;

import java.net.HttpURLConnection;

class AuthenticationHelper {

    private String username;
    private String password;

    AuthenticationHelper() {
    }

    AuthenticationHelper(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @SuppressLint("CommitPrefEdits")
    public int authentication() {
        int result = 0;
        try {
            // Every space is removed, not only leading and trailing ones, and the fields keep the
            // stripped values.
            username = username.replace(" ", "");
            password = password.replace(" ", "");
            OneDesignTimeApi oneDesignTimeApi = NetworkController.getInstance().
                    getDesignTimeNetworkController().getDesignTimeApi();
            if (oneDesignTimeApi != null) {
                GenericNetworkResponse response = oneDesignTimeApi.authenticate(username, password);
                if (response.getStatus() == HttpURLConnection.HTTP_OK) {
                    CookieManager.getInstance().saveCookies(response);
                    CSRFTokenManager.getInstance().saveToken(response);

                    getWorkspaceId();

                    //Clear stored session parameters after successful authentication
                    SharedPreferences sp = OneInternalProvider.provideApplicationContext()
                            .getSharedPreferences("one_session_params", Context.MODE_PRIVATE);
                    // commit writes the cleared preferences synchronously before the method
                    // returns.
                    sp.edit().clear().commit();

                    result = HttpURLConnection.HTTP_OK;
                } else {
                    result = response.getStatus();
                }
            }
        } catch (Exception ex) {
            if (ex != null && ex.getMessage() != null) {
                QuatatoLogger.errorLog(ex.getMessage());
                if (ex.getMessage().equals("401 Unauthorized") ||
                        ex.getMessage().equals("Unauthorized")) {
                    result = HttpURLConnection.HTTP_UNAUTHORIZED;
                }
            }
        }
        return result;
    }

    public void getWorkspaceId() {
        OneDesignTimeApi oneDesignTimeApi = NetworkController.getInstance().
                getDesignTimeNetworkController().getDesignTimeApi();
        if (oneDesignTimeApi != null) {
            GenericNetworkResponse<WorkspaceResponse> workspaceResponseGenericNetworkResponse =
                    oneDesignTimeApi.getWorkspaceId(NetworkController.getInstance().getSiteKey());

            // Only the first entry's id is used, and when the call fails or the list is empty the
            // workspace id set earlier is left as it was.
            if (workspaceResponseGenericNetworkResponse != null &&
                    workspaceResponseGenericNetworkResponse.isSuccessful() &&
                    workspaceResponseGenericNetworkResponse.getDataBody() != null &&
                    workspaceResponseGenericNetworkResponse.getDataBody().getData().length != 0) {

                NetworkController.getInstance().
                        setWorkspaceId(workspaceResponseGenericNetworkResponse.getDataBody().getData()[0].getId());
            }
        }
    }
}
