/*
 * Wraps Volley networking for the app's results, registration, upload and push services. Each
 * public method builds a URL, optionally with form params and token headers, and sends it through
 * one shared RequestQueue. The outcome goes back either to a caller's Function callback or as a
 * Message to an Android Handler. Most string requests go through callToServer, which wraps the
 * body or the VolleyError in a VolleyResponse and applies a single-attempt retry policy with a
 * 7000 ms default timeout. The push, participant-line, image and multipart methods build their
 * Volley requests directly and set no retry policy here. Every callback runs later, when Volley
 * delivers the response, after the calling method has already returned.
 */
package com.dravitro.ilank.goldfish.repositories;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.dravitro.ilank.goldfish.MyApplication;
import com.dravitro.ilank.goldfish.helpers.VolleyMultipartRequest;
import com.dravitro.ilank.goldfish.models.Aguda;
import com.dravitro.ilank.goldfish.models.BaseLine;
import com.dravitro.ilank.goldfish.models.Comment;
import com.dravitro.ilank.goldfish.models.GpsLocation;
import com.dravitro.ilank.goldfish.models.HendlerResponse;
import com.dravitro.ilank.goldfish.models.IddImageVersion;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.NarrowParticipant;
import com.dravitro.ilank.goldfish.models.Square;
import com.dravitro.ilank.goldfish.models.User;
import com.dravitro.ilank.goldfish.utils.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiManager {
    /**
     * Created once when the class loads, from the application context rather than an Activity, and
     * shared by every request below so they all use one Volley queue.
     */
    private static RequestQueue queue = Volley.newRequestQueue(MyApplication.factory().getAppContext()); // Reuse queue.

    /**
     * Passed through to ParseJason.parse, which uses it to pick how a JSON body is turned into
     * BaseLine items; performRequest itself never inspects it.
     */
    public enum RequestType { main, enrollment, enrollmentBig, combine, chipAllTimes, sectionsAndRolls,comments,
                                                winner,estimation,selfieImg,noResponse,enrollmentAndComp}
    /**
     * Timeout in milliseconds used by callToServer whenever its timeOut argument is null.
     */
    static final int MY_Default_TIMEOUT = 7000;


    /**
     * Handler variant: on a network error Utils.sendMessage gets null items with the caller's arg,
     * otherwise the body parsed by ParseJason for requestType, so the handler must treat a null
     * payload as failure.
     */
    public static void performRequest(String url, Handler handler, int arg, RequestType requestType) {

        callToServer(url, Request.Method.GET, null,null,null, response -> {
            if (response.error != null) {
                Utils.sendMessage(null, handler, arg);
                return null;
            }
            BaseLine[] items = ParseJason.parse(response.response,requestType);
            Utils.sendMessage(items, handler, arg);
            return null;
        });

    }

    /**
     * Callback variant of the method above, with a caller-chosen HTTP method; the delegate
     * receives null on a network error and otherwise whatever ParseJason.parse returns.
     */
    public static void performRequest(String url,int method, RequestType requestType,final Function<BaseLine[],Void> delegateFunction) {
        callToServer(url,method, null,null,null, response -> {
            if (response.error != null) {
                delegateFunction.apply(null);
                return null;
            }

            BaseLine[] items = ParseJason.parse(response.response,requestType);
            delegateFunction.apply(items);
            return null;
        });
    }

    /**
     * Central sender: exactly one of body or error is set in the VolleyResponse handed to
     * function, and the built request is returned so a caller can keep it, for instance to cancel
     * it. Null params or headers fall back to Volley's defaults.
     */
    private static StringRequest callToServer(String url, int method, final Map<String,String> params,final Map<String,String> headers,final Integer timeOut, final Function<VolleyResponse,Void> function) {

        int timeoutMs = timeOut == null ? MY_Default_TIMEOUT : timeOut;

        // Anonymous subclass so the per-call params and headers maps can be supplied through
        // Volley's getParams and getHeaders overrides.
        StringRequest request = new StringRequest(method, url, s -> function.apply(new VolleyResponse(s,null)), volleyError -> function.apply(new VolleyResponse(null,volleyError))) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley's default getParams returns null, which means no form body; a non-null
                // map is form-encoded into the body of POST and PUT requests.
                return params == null ? super.getParams() : params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley's default is an empty header map, so passing null headers sends no extra
                // headers.
                return headers == null ? super.getHeaders() : headers;
            }
        };

        // Zero retries with backoff multiplier 1: a request that exceeds timeoutMs fails at once,
        // e.g. with timeOut null it errors after 7000 ms and is not resent.
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs,0,1));
        queue.add(request);
        // Added to the queue before returning, so the caller receives a request that is already in
        // flight.
        return request;
    }

    /**
     * Fetches squares as a JSON array; onSuccess doubles as the failure path and receives null on
     * a network error or on unparsable JSON.
     */
    public static void getSquares(Integer squareId,final Function<Square[],Void> onSuccess) {
        String url = "https://www.results-host.example/apis/getSquares/?restPassword="+MyApplication.restPassword + "&organizer=1";
        // A null squareId leaves the filter off and asks for all squares.
        if (squareId != null) {
            url += "&squareId="+squareId;
        }
        callToServer(url, Request.Method.GET, null,null,null, response -> {
            if (response.error != null) {
                onSuccess.apply(null);
                return null;
            }
            try {
                Square[] squares = Square.initFromJsArray(new JSONArray(response.response));
                onSuccess.apply(squares);
            } catch (JSONException e) {
                e.printStackTrace();
                onSuccess.apply(null);
            }
            return null;
        });
    }

    /**
     * Packs a HendlerResponse into a pooled Message with arg as arg1, so one handler can tell
     * which request finished; a null response yields a Message whose obj is null.
     */
    private static void sendResponseMessageToHandler(HendlerResponse response, Handler handler, int arg) {
        Message message = Message.obtain();
        message.obj = response;
        message.arg1 = arg;
        handler.sendMessage(message);
    }
    /**
     * Builds the paged main-list query with optional filters and delegates parsing to
     * performRequest with RequestType.main.
     */
    public static void getMAin(String search,int page, String type, String year ,Function<BaseLine[],Void> onSuccess) {
        String url = "https://www.results-host.example/apis/getMainsRest/?restPassword="+MyApplication.restPassword+"&page="+page;
        url += "&organizer=goldfish";

        if (search != null)  {
            url += "&search="+Uri.encode(search);
        }

        // The string "0" means no filter. For example type "triathlon" with year "0" appends
        // "&type=tri" and no year parameter.
        if (type != null && !type.equals("0")) {
            if (type.equals("triathlon")) {
                type = "tri";
            }

            url += "&type="+type;
        }

        if (year != null && !year.equals("0")) {
            url += "&year="+year;
        }

        performRequest(url,Request.Method.GET,RequestType.main,onSuccess);
    }

    /**
     * Posts comp, number and score as form fields; completion gets the raw response body on
     * success and null on any network error.
     */
    public static void uploadVirtualResult(int comp,int number,String score,final Function<String,Void> completion) {
        String url = "https://www.results-host.example/apis/uploadVirtualResult/?restPassword="+MyApplication.restPassword;

        Map<String,String> params = new HashMap<>();
        params.put("comp",""+comp);
        params.put("number",""+number);
        params.put("score",score);

        callToServer(url,Request.Method.POST,params,null,null,response -> {
            if (response.error != null) {
                completion.apply(null);
                return null;
            } else completion.apply(response.response);
            return null;
        });
    }

    /**
     * Serializes the whole array with Gson into one JSON string, sent as the gpsLocations form
     * field while comp and number travel in the query string.
     */
    public static void sendLocations(GpsLocation[] locations,int comp, int number) {
        String url = "https://www.results-host.example/apis/sendLocations/?restPassword="+MyApplication.restPassword+"&comp="+comp+"&number="+number;
        String jsonString = new Gson().toJson(locations);

        Map<String,String> params = new HashMap<>();
        params.put("gpsLocations",jsonString);
        // Both callbacks return null and do nothing, so the outcome of the upload is not reported
        // to the caller.
        performCustomRequest(url,Request.Method.POST,params,null,null,(b)-> null,(e) -> null);
    }

        /**
         * Loads the signed-in user's participants using the token header. Network errors go to
         * onError, but a parsing or sorting exception reaches onSuccess as null rather than
         * onError.
         */
        public static void getMySportahimRest(final Function<NarrowParticipant[],Void> onSuccess, final Function<Exception,Void> onError) {

            String url = "https://www.results-host.example/apis/getMySportahimRest/?restPassword=YOUR_REST_PASSWORD";
            Map<String,String> headers = new HashMap<>();
            headers.put("Authorization","Token "+User.factory().getToken());
            headers.put("Accept","application/json");

            callToServer(url, Request.Method.GET, null,headers,null, response -> {
                if (response.error != null) {
                    onError.apply(response.error);
                    return null;
                }
                try {
                    NarrowParticipant[] participants = NarrowParticipant.initFromJsArray(new JSONArray(response.response));
                    // First pass orders by Pname; it must run before the next sort, which relies
                    // on Arrays.sort being stable for object arrays.
                    Arrays.sort(participants, (p1,p2) -> p1.Pname.compareTo(p2.Pname));
                    // Stable second pass that only separates groups. Names for which
                    // Utils.isAlphaNumeric(name,false) is false move ahead of those where it is
                    // true, and each group keeps the alphabetical order from the first pass.
                    Arrays.sort(participants, (p1,p2) -> {
                        if (!Utils.isAlphaNumeric(p1.Pname,false) && Utils.isAlphaNumeric(p2.Pname,false)) {
                            return -1;
                        }
                        if (Utils.isAlphaNumeric(p1.Pname,false) && !Utils.isAlphaNumeric(p2.Pname,false)) {
                            return 1;
                        }
                        return 0;
                    });
                    // Drops any participant whose fullName contains the fixed marker string, then
                    // converts the stream back to an array for the callback.
                    onSuccess.apply(Arrays.stream(participants).filter(p -> !p.fullName().contains("קבוצה")).toArray(NarrowParticipant[]::new));
                } catch (Exception e) {
                    onSuccess.apply(null);
                }
                return null;


            });
        }

        /**
         * Returns null when there is no token, so callToServer then sends Volley's default empty
         * headers; otherwise the same token and JSON Accept pair built inline elsewhere.
         */
        private static Map<String,String> getAuthHeaders() {
            if (User.factory().getToken() == null) return null;
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Token " + User.factory().getToken());
            headers.put("Accept", "application/json");
            return headers;
        }


        /**
         * With no comp or idd, asks for the signed-in user's version using the token header. A
         * JSON or constructor failure is routed to onError alongside network errors.
         */
        public static void getIddImageVersionRest(Integer comp,Integer idd,final Function<IddImageVersion,Void> onSuccess, final Function<Exception,Void> onError) {
            Map<String,String> headers = new HashMap<>();
            headers.put("Authorization","Token "+User.factory().getToken());
            headers.put("Accept","application/json");

            String url = "https://www.results-host.example/sysemRegistration/getIddImageVersionRest/?restPassword="+MyApplication.restPassword;

            // When both ids are given they identify the participant in the query, so the token
            // headers are dropped and the request is sent without authorization.
            if (comp != null && idd != null) {
                url += "&comp="+comp+"&number="+idd;
                headers = null;
            }

            callToServer(url, Request.Method.GET, null,headers,null, response -> {
                if (response.error != null) {
                    onError.apply(response.error);
                    return null;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.response);
                    onSuccess.apply(new IddImageVersion(jsonObject));
                } catch (Exception e) {
                    onError.apply(e);
                }
                return null;
            });
        }


    /**
     * The callback receives the decoded Bitmap on success and null on any error.
     */
    public static void downloadImage(String url,final Function<Bitmap,Void> function) {
        // Width and height of 0 tell Volley not to downscale, and the null scale type and bitmap
        // config leave decoding at Volley's defaults.
        ImageRequest request = new ImageRequest(url,
                bitmap -> function.apply(bitmap),
                0,
                0,
                null,
                null,
                 volleyError -> function.apply(null));
        queue.add(request);
    }

    /**
     * Sends the bitmap as one multipart part named image to the given address and expects JSON
     * back whose imageName field is passed to the callback.
     */
    public static void uploadImage(String address, final Bitmap bitmap, final Function<String,Void> function) {
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST,address ,
                response -> {
                    try {

                        JSONObject jsonObject = new JSONObject(new String(response.data));
                        // A body that is not JSON or lacks imageName raises JSONException, so the
                        // callback gets null just as on a network error.
                        function.apply(jsonObject.getString("imageName"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        function.apply(null);
                    }

                }, volleyError -> function.apply(null)) {
            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                params.put("image", new DataPart("file.jpeg", Utils.getFileDataFromDrawable(bitmap)));
                return params;
            }
        };
        queue.add(volleyMultipartRequest);
    }

    /**
     * Both query values are URI-encoded; unlike uploadImage the raw response body is returned
     * unparsed and the part is named file.
     */
    public static void uploadImageRest(String imageName, String dir, final Bitmap bitmap, final Function<String,Void> function) {
        String address = "https://www.upload-host.example/uploadImageRest.php?imageName="+Uri.encode(imageName)+"&dir="+Uri.encode(dir);
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST,address ,
                response -> {
                    function.apply(new String(response.data));

                }, volleyError -> function.apply(null)) {
            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                params.put("file", new DataPart("file.jpeg", Utils.getFileDataFromDrawable(bitmap)));
                return params;
            }
        };
        queue.add(volleyMultipartRequest);
    }

    /**
     * Sends an authenticated PUT and does nothing at all, not even invoking onComplete, when no
     * token is stored.
     */
    public static void updateIddImageVersion(Function<String,Void> onComplete) {
	    if (User.factory().getToken() == null) return;
        callToServer("https://www.results-host.example/sysemRegistration/updateIddVersionRest/?restPassword="+MyApplication.restPassword,
                Request.Method.PUT,
                null,
                getAuthHeaders(),null,response ->  {
                	// No error check here: on failure response.response is null, so onComplete
                	// receives null, and on success it receives the raw body.
                	onComplete.apply(response.response);
                	return null;
        });
    }

    /**
     * Registers a push token and reports back through the handler with arg1
     * tokenRegisteredOnServer. Only the HendlerResponse contents differ between outcomes.
     */
    static void regiserToken(Handler handler, String token) {
        String pushStringHead = "https://www.push-host.example/push/pushRegister.php?token=";
        String url = pushStringHead + token;

        StringRequest request = new StringRequest(Request.Method.GET, url,
                s -> {

                    // The body keyAlreadyExist maps to code
                    // PushNotificationManager.keyAlreadyExist with no payload; any other body is
                    // passed on as the payload with code 0.
                    if (s.equals("keyAlreadyExist")) {
                        sendResponseMessageToHandler(new HendlerResponse(null, PushNotificationManager.keyAlreadyExist), handler, PushNotificationManager.tokenRegisteredOnServer);
                    } else {
                        sendResponseMessageToHandler(new HendlerResponse(s, 0), handler, PushNotificationManager.tokenRegisteredOnServer);
                    }
                }, volleyError -> {
            sendResponseMessageToHandler(new HendlerResponse(null, PushNotificationManager.unknown), handler, PushNotificationManager.tokenRegisteredOnServer);
        });
        queue.add(request);
    }

    /**
     * Tells the push server that oldToken has been replaced by newToken; both tokens go into the
     * query string as given.
     */
    static void updateToken(final Handler h,final String oldToken, final String newToken) {
        String pushStringHead = "https://www.push-host.example/push/pushTokenUpdated.php?oldToken=";
        String url = pushStringHead + oldToken+"&newToken="+newToken;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                s -> {

                    // A body of exactly error is reported the same way as a network failure, as
                    // code unknown with a null payload.
                    if (s.equals("error")) {
                        sendResponseMessageToHandler(new HendlerResponse(null, PushNotificationManager.unknown), h, PushNotificationManager.tokenUpdatedOnServer);
                    } else {
                        sendResponseMessageToHandler(new HendlerResponse(s, 0), h, PushNotificationManager.tokenUpdatedOnServer);
                    }

                }, volleyError -> sendResponseMessageToHandler(new HendlerResponse(null, PushNotificationManager.unknown), h, PushNotificationManager.tokenUpdatedOnServer));
        queue.add(request);
    }

    /**
     * Reads the stored push token at call time and subscribes it to the comp and number pair; a
     * body of error or a network failure both give code unknown.
     */
    static void addFavorite(final Handler h, final int comp, final int number) {
        String pushStringHead = "https://www.push-host.example/push/pushAddFavorite.php?token=";
        String url = pushStringHead + SharedPreferencesManager.readTokenFromStore()+"&comp="+comp+"&number="+number;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (s.equals("error")) {
                            sendResponseMessageToHandler(new HendlerResponse(null, PushNotificationManager.unknown), h, PushNotificationManager.favoriteAddedOnServer);
                        } else {
                            sendResponseMessageToHandler(new HendlerResponse(s, 0), h, PushNotificationManager.favoriteAddedOnServer);
                        }

                    }
                }, volleyError -> sendResponseMessageToHandler(new HendlerResponse(null, PushNotificationManager.unknown), h, PushNotificationManager.favoriteAddedOnServer));
        queue.add(request);
    }

    /**
     * Mirror of addFavorite for removal, reporting under favoriteDeletedOnServer with the same
     * error handling.
     */
    static void deleteFavorite(final Handler h, final int comp, final int number) {
        String pushStringHead = "https://www.push-host.example/push/pushDeleteFavorite.php?token=";
        String url = pushStringHead + SharedPreferencesManager.readTokenFromStore()+"&comp="+comp+"&number="+number;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (s.equals("error")) {
                            sendResponseMessageToHandler(new HendlerResponse(null, PushNotificationManager.unknown), h, PushNotificationManager.favoriteDeletedOnServer);
                        } else {
                            sendResponseMessageToHandler(new HendlerResponse(s, 0), h, PushNotificationManager.favoriteDeletedOnServer);
                        }

                    }
                }, volleyError -> sendResponseMessageToHandler(new HendlerResponse(null, PushNotificationManager.unknown), h, PushNotificationManager.favoriteDeletedOnServer));
        queue.add(request);
    }


    /**
     * Reports under the caller's code. Success sends a HendlerResponse wrapping
     * ParseJason.getParticipantWithCompLine output, while a network error sends a Message whose
     * obj is null, so the handler must null-check obj before reading it.
     */
    public static void getParticipantWithCompLine(final int comp, final int number, final Handler h, final int code ) {
        String pushStringHead = "https://www.results-host.example/apis/getParticipantAndCompRest/?restPassword="+ MyApplication.restPassword+"&";
        String url = pushStringHead +"comp="+comp+"&"+"number="+number;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                s -> {

                    sendResponseMessageToHandler(new HendlerResponse(ParseJason.getParticipantWithCompLine(s), 0), h, code);

                }, volleyError -> sendResponseMessageToHandler(null, h, code));
        queue.add(request);

    }


    /**
     * Fire-and-forget: errors are ignored and the caller is never notified. String.valueOf turns a
     * null title, name or content into the text null before encoding.
     */
    public static void addComment(final Comment comment) {
        String urlHead = "https://www.results-host.example/apis/addComment?";
        String url = urlHead +"comp="+comment.comp+"&"+"number="+comment.number+"&"+"title="+Uri.encode(String.valueOf(comment.title))+"&"+"name="+Uri.encode(String.valueOf(comment.name))+"&"+"content="+Uri.encode(String.valueOf(comment.content))+"&"+
                "parentid="+comment.parentid+"&"+"password=YOUR_COMMENT_PASSWORD";

        callToServer(url,Request.Method.GET,null,null,null, response -> {
            if (response.error != null) {
                return null;
            }

            try {
                // A numeric body becomes the new comment's id, set on the caller's object; a
                // non-numeric body is swallowed and leaves id unchanged.
                comment.id = Integer.parseInt(response.response);
            } catch (Exception e) {
            }
            return null;
        });
    }

    /**
     * General-purpose entry point exposing every callToServer option; a null timeOut means the
     * 7000 ms default.
     */
    public static void performCustomRequest(String url,int method,final Map<String,String> params,final Map<String,String> headers,final Integer timeOut,final Function<String,Void> onSuccess,final Function<Exception,Void> onError) {
        callToServer(url, method, params,headers,timeOut, response -> {
            if (response.error != null) {
                onError.apply(response.error);
                return null;
            }
            onSuccess.apply(response.response);
            return null;
        });
    }


    /**
     * Returns the in-flight request from callToServer so the caller can keep a handle to it. The
     * search value is always appended, and comp only when non-null.
     */
    public static StringRequest getEnrollmentComletionRest(Integer comp, String search, final Function<LineInEnrollment[],Void> completion) {
        String url = "https://www.results-host.example/apis/getEnrollmentComletionRest/?search="+Uri.encode(search) + "&restPassword="+MyApplication.restPassword;
        url += "&organizer=goldfish";
        if (comp != null) {
            url += "&comp="+comp;
        }

        // Completion receives null on a network error or when the body is not a JSON array.
        return callToServer(url,Request.Method.GET,null,null,null, response -> {
            if (response.error != null) {
                completion.apply(null);
                return null;
            }

            try {
                JSONArray jsonArray = new JSONArray(response.response);
                completion.apply(LineInEnrollment.initFromJsArray(jsonArray));
            }  catch (JSONException e) {
                e.printStackTrace();
                completion.apply(null);
            }
            return null;
        });
    }


    /**
     * Posts username and password as form fields and hands the token field of the JSON reply to
     * onSuccess.
     */
    public static void obtainToken(String name, String pass, final Function<String,Void> onSuccess, final Function<Exception,Void> onError) {
        Map<String,String> params = new HashMap<>();
        params.put("username",name);
        params.put("password",pass);
        callToServer("https://www.results-host.example/api-token-auth/", Request.Method.POST,params,null,null, response -> {

            if (response.error != null) {
                onError.apply(response.error);
                return null;
            }
            try {
                JSONObject jsonObject = new JSONObject(response.response);
                // A reply without a token field throws JSONException, which is routed to onError
                // like a network failure.
                String token = jsonObject.getString("token");
                onSuccess.apply(token);
            } catch (Exception e) {
                onError.apply(e);
            }
            return null;
        });

    }



    /**
     * Posts the caller's field map as form data with the token header and passes the raw response
     * body to onSuccess.
     */
    public static void updateUserDetails(Map<String,String> params, final Function<String,Void> onSuccess, final Function<Exception,Void> onError) {
        String url = "https://www.results-host.example/sysemRegistration/updateUserDetailsRest/?restPassword="+MyApplication.restPassword;
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization","Token "+User.factory().getToken());
        headers.put("Accept","application/json");

        callToServer(url,Request.Method.POST,params,headers,null, response -> {
            if (response.error != null) {
                onError.apply(response.error);
                return null;
            }
            onSuccess.apply(response.response);
            return null;
        });
    }

    /**
     * Loads the account data into the shared User instance; onSuccess carries no value and only
     * signals that User.factory() now holds the new data.
     */
    public static void getUserData(final Function<Void,Void> onSuccess,final Function<Exception,Void> onError) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization","Token "+User.factory().getToken());
        headers.put("Accept","application/json");

        callToServer("https://www.results-host.example/sysemRegistration/getUserData/",Request.Method.GET,null,headers,null,response -> {
            if (response.error != null) {
                onError.apply(response.error);
                return null;
            }
            try {
                JSONObject jsonObject = new JSONObject(response.response);
                // setData runs before onSuccess, so by the time the callback fires the User object
                // is already updated; a JSON failure skips both and calls onError.
                User.factory().setData(jsonObject);
                onSuccess.apply(null);
            } catch (JSONException e) {
                onError.apply(e);
            }
            return null;
        });
    }


    /**
     * Same request pattern as updateUserDetails, against the second-name endpoint.
     */
    public static void addSecondName(Map<String,String> params, final Function<String,Void> onSuccess, final Function<Exception,Void> onError) {
        String url = "https://www.results-host.example/sysemRegistration/addSecondNameRest/?restPassword="+MyApplication.restPassword;
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization","Token "+User.factory().getToken());
        headers.put("Accept","application/json");

        callToServer(url,Request.Method.POST,params,headers,null,response -> {
            if (response.error != null) {
                onError.apply(response.error);
                return null;
            }
            onSuccess.apply(response.response);
            return null;
        });
    }

    /**
     * Looks up one enrollment by comp and the string idd and builds a LineInEnrollment from the
     * JSON object; any parse or constructor exception goes to onError.
     */
    public static void getEnrollmentByIdAndCompRest(int comp, String idd,final Function<LineInEnrollment,Void> onSuccess, final Function<Exception,Void> onError) {

        String url = "https://www.results-host.example/apis/getEnrollmentByIdAndCompRest/?comp="+comp+"&idd="+idd+"&restPassword="+MyApplication.restPassword;

        callToServer(url,Request.Method.GET,null,null,null,response -> {
            if (response.error != null) {
                onError.apply(response.error);
                return null;
            }
            try {
                JSONObject jsonObject = new JSONObject(response.response);
                onSuccess.apply(new LineInEnrollment(jsonObject));
            } catch (Exception e) {
                onError.apply(e);
            }
            return null;
        });

    }

    /**
     * Same as getEnrollmentByIdAndCompRest but identifies the participant by number instead of
     * idd.
     */
    public static void getParticipant(int comp, int number,final Function<LineInEnrollment,Void> onSuccess, final Function<Exception,Void> onError) {

        String url = "https://www.results-host.example/apis/getParticipant?restPassword="+MyApplication.restPassword+"&comp="+comp+"&number="+number;

        callToServer(url,Request.Method.GET,null,null,null,response -> {
            if (response.error != null) {
                onError.apply(response.error);
                return null;
            }
            try {
                JSONObject jsonObject = new JSONObject(response.response);
                onSuccess.apply(new LineInEnrollment(jsonObject));
            } catch (Exception e) {
                onError.apply(e);
            }
            return null;
        });

    }

    /**
     * Parses a JSON array into Aguda items; network and parse errors both go to onError.
     */
    public static void getAgudaTri(final Function<Aguda[],Void> onSuccess, final Function<Exception,Void> onError) {
        String url = "https://www.results-host.example/apis/getAgudaTriRest/?restPassword="+MyApplication.restPassword;
        callToServer(url,Request.Method.GET,null,null,null,response -> {
            if (response.error != null) {
                onError.apply(response.error);
                return null;
            }
            try {
                JSONArray jsonArray = new JSONArray(response.response);
                onSuccess.apply(Aguda.initFromJsArray(jsonArray));
            } catch (Exception e) {
                onError.apply(e);
            }
            return null;
        });
    }

    /**
     * Posts a result and reports only a boolean; completion is called exactly once in every case.
     */
    public static void insertResultRest(int comp,int number,String score,Function<Boolean,Void> completion) {
        String url = "https://www.results-host.example/results/insertResultRest/?restPassword="+MyApplication.restPassword;
        Map<String,String> params = new HashMap<>();
        params.put("comp",String.valueOf(comp));
        params.put("number",String.valueOf(number));
        params.put("score",score);
        callToServer(url,Request.Method.POST, params,null,null,response -> {
            // Success requires the body to be exactly ok. A network error leaves response null, so
            // it also yields false, as does any other reply text.
            if (response.response == null || !response.response.equals("ok")) {
                return completion.apply(false);
            } else {
                completion.apply(true);
            }

            return null;
        });
    }
}
