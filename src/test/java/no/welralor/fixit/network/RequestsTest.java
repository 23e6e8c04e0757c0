/*
 * Checks the query strings that two network paths send to TestBackend: a callback-based
 * CustomerRestClient call and a use case run through RxExtKt. Each test sets the request mobile
 * and ticket on FixITCoreApplication, records how many requests the backend already holds for the
 * method, and starts the call. await then pumps the main looper until a callback fills an
 * AtomicReference. The request at the recorded count is the first one this test sent, and its path
 * and query are checked.
 */
package no.welralor.fixit.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.host.HostRunner;
import no.welralor.fixit.host.TestBackend;
import no.welralor.fixit.model.vo.Customer;
import no.welralor.fixit.model.webservice.CustomerRestClient;
import no.welralor.fixit.model.webservice.RestClientException;
import no.welralor.fixit.model.webservice.handler.GetCustomersByMobileInChainResponseHandler;
import no.welralor.fixit.network.entity.GetSalonStatusResp;
import no.welralor.fixit.network.usecases.GetSalonStatusUseCase;
import no.welralor.fixit.util.RxExtKt;

import org.junit.Test;
import org.junit.runner.RunWith;

/** What the two clients put on the wire: method path, ticket, mobile and version, and the answer they hand on. */
@RunWith(HostRunner.class)
public class RequestsTest {

    /**
     * Idles the main looper 20 ms at a time for up to 10 s of wall-clock time. It returns null on
     * timeout, and instanceof on null is false, so the callers' checks then fail.
     */
    private static <T> T await(AtomicReference<T> ref) {
        long end = System.currentTimeMillis() + 10000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return ref.get();
    }

    @Test
    public void volleyGetCarriesTicketMobileAndVersionAndAStaleTicketFails() {
        FixITCoreApplication.setRequestMobile("41234567");
        // A ticket the test backend does not accept, so the call must fail with error code 723.
        FixITCoreApplication.setRequestTicket("stale-ticket");
        // Requests sent earlier stay in the backend's list, so this test's request is looked up at
        // this index.
        int before = TestBackend.to("GetCustomersByMobileInChain").size();
        AtomicReference<Throwable> failure = new AtomicReference<>();

        CustomerRestClient.getCustomersByMobileInChain(1, new GetCustomersByMobileInChainResponseHandler() {
            @Override
            public void onSuccess(java.util.ArrayList<Customer> customers) {
                // Success stores an AssertionError, so await still stops, and the type check below
                // fails with this message.
                failure.set(new AssertionError("a stale ticket was accepted"));
            }

            @Override
            public void onFailure(Throwable error) {
                failure.set(error);
            }
        });

        Throwable error = await(failure);
        assertTrue(String.valueOf(error), error instanceof RestClientException);
        assertEquals(723, ((RestClientException) error).getErrorCode());
        List<TestBackend.Request> sent = TestBackend.to("GetCustomersByMobileInChain");
        String query = sent.get(before).pathAndQuery;
        assertTrue(query, query.startsWith("/BookingServiceJSON.svc/GetCustomersByMobileInChain?"));
        assertTrue(query, query.contains("requestTicket=stale-ticket"));
        assertTrue(query, query.contains("requestMobile=41234567"));
        assertTrue(query, query.contains("requestVersion=2.2"));
        assertTrue(query, query.contains("appVersion=1.9.3"));
        assertTrue(query, query.contains("chainid=1"));
    }

    @Test
    public void useCaseGetGoesThroughTheInterceptorAndDeliversTheAnswer() {
        FixITCoreApplication.setRequestMobile("41234567");
        FixITCoreApplication.setRequestTicket("T9");
        int before = TestBackend.to("GetSalonStatus").size();
        AtomicReference<Object> answer = new AtomicReference<>();

        // Success and error both write the same reference, so await stops either way and the type
        // check tells them apart. The lambdas return Unit.INSTANCE because they implement Kotlin
        // function types.
        RxExtKt.executeUseCaseAndThen(new GetSalonStatusUseCase(Network.getRepository(),
                        Network.getProvideThreadExecutor(), Network.getProvidePostExecutionThread()), null,
                (GetSalonStatusResp r) -> { answer.set(r); return Unit.INSTANCE; },
                e -> { answer.set(e); return Unit.INSTANCE; });

        // On failure the message shows the reference holding the error.
        assertTrue(String.valueOf(answer), await(answer) instanceof GetSalonStatusResp);
        String query = TestBackend.to("GetSalonStatus").get(before).pathAndQuery;
        assertTrue(query, query.startsWith("/BookingServiceJSON.svc/GetSalonStatus"));
        assertTrue(query, query.contains("requestTicket=T9"));
        assertTrue(query, query.contains("requestMobile=41234567"));
        assertTrue(query, query.contains("appVersion=1.9.3"));
    }
}
