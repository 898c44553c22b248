import com.welvolor.http.core.JRequest;
import com.welvolor.http.response.JTextResponse;

/**
 * Sends a GET to the given URL and prints the status code and the text of the response.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.out.println("usage: java -cp target/classes example/Example.java URL");
            return;
        }
        JTextResponse response = new JTextResponse();
        JRequest.create(args[0]).response(response).get();
        System.out.println(response.getResponseCode());
        System.out.println(response.getText());
    }
}
