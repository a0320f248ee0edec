package mobi.normerio.lib.im;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import mobi.normerio.lib.aws.S3FileTransfer;
import mobi.normerio.lib.net.ControlConnection;
import mobi.normerio.lib.util.ExpiringQueue;
import mobi.normerio.lib.util.TimeConstants;
import mobi.normerio.lib.wire.control.EndpointInfo;
import mobi.normerio.lib.wire.control.RecordBatch;

/**
 * This object manages the queue of upload URLs requested from the server.
 */
public enum UrlManager {

    /**
     * Single shared queue of upload URLs.
     */
    INSTANCE;

    private static final String TAG = "UrlManager";
    private static final int MAX_URL_QUEUE_SIZE = 20;
    private static final int DESIRED_URL_QUEUE_SIZE = 5;
    private ExpiringQueue<ChatUtils> urlQueue;

    UrlManager() {
        // Holds at most 20 entries; refillQueue aims to keep 5.
        urlQueue = new ExpiringQueue<ChatUtils>(MAX_URL_QUEUE_SIZE);
    }

    /**
     * Request count number of urls from the server.
     *
     * @param count
     */
    public void requestUrls(int count) {
        Random rand = new Random();
        // A random number is sent as the request id, so ids may repeat.
        int randInt = rand.nextInt();
        String randomStr = Integer.toString(randInt);
        EndpointInfo request = new EndpointInfo(randomStr, count);
        ControlConnection.getInstance().send(request);
    }

    /**
     * Adds the urls received from the server to the queue.
     *
     * @param batch collection of endpoints to be added to the queue
     */
    public void addUrls(RecordBatch batch) {
        for (S3FileTransfer record : batch.records) {
            // Every record in a batch shares that batch's complete flag.
            ChatUtils chatUtils = new ChatUtils(record, batch.complete);
            urlQueue.offer(chatUtils);
        }
    }

    /**
     * Gets a url from the urlQueue with a 2-second wait.
     *
     * With a 2 second wait, the method will dequeue a ChatUtils from the urlQueue
     * and return it. If a ChatUtils is not available within the timeframe,
     * return null from the method.
     *
     * @return a ChatUtils or null
     */
    ChatUtils takeUrl() {
        return takeUrlWithin(2000);
    }

    /**
     * Gets a url from the urlQueue.
     *
     * Given a specified timeframe, the method will dequeue a ChatUtils from the urlQueue
     * and return it. If a ChatUtils is not available within the timeframe, return null
     * from the method.
     *
     * @param milliseconds length of time in milliseconds to wait before returning null if no ChatUtils
     *                     is available.
     * @return a ChatUtils or null
     */
    ChatUtils takeUrlWithin(int milliseconds) {
        ChatUtils url = urlQueue.poll(TimeConstants.URL_FRESHNESS_THRESHOLD, milliseconds, TimeUnit.MILLISECONDS);
        // we pulled one of the URLs -- refill the queue
        refillQueue();
        return url;
    }

    /**
     * If the desired size of the urlQueue is larger than the current size of the queue,
     * push a request to fill the url count to satisfy DESIRED_URL_QUEUE_SIZE.
     */
    public void refillQueue() {
        // For example, 2 queued asks for 3 more; 5 or more asks for none.
        int qSize = urlQueue.size();
        int amountNeeded = DESIRED_URL_QUEUE_SIZE - qSize;
        if (amountNeeded > 0 ){
            requestUrls(amountNeeded);
        }
    }
}
