/*
 * Keeps one shared cache of quotes and one of other apps, each filled by a Volley download whose
 * callback lands on this object. Until the quote callback has parsed the XML, m_mainList stays
 * null and every query returns null. Once the list is loaded it also works as a cursor moved by
 * next, prev, getRandon, getById, first and last. The lookup methods filter the list by author or
 * sport, ignoring case, and the lists of all authors and sports are built once and then cached.
 */
package com.garlevex.service;

import android.content.Context;

import com.garlevex.biblebookproverbs.OtherAppInfo;
import com.garlevex.common.UniqueArray;
import com.garlevex.common.Utils;
import com.garlevex.volley.VolleyInputStreamRequest;
import com.garlevex.volley.VolleyInputStreamRequestMoreApps;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ServiceHelper implements VolleyInputStreamRequest.HandlerOnDownloadResponse, VolleyInputStreamRequestMoreApps.HandlerOnDownloadResponseMoreApps {
    // Timeouts in ms
    private static final int CONNECTION_TIMEOUT = 30 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;
    /**
     * Whichever of Instance and LoadContent runs first creates this; only the LoadContent path
     * passes a context and starts the downloads.
     */
    private static ServiceHelper _instance;
    //@formatter:off
    private String mainUrl = "https://content.example/apps/api/biblebooks/BibleBookProverbs.xml";
    private String moreAppUrl = "https://content.example/apps/api/morescreen/MoreAppsGeneral.xml";
    //@formatter:on
    private List<Quote> m_mainList = null;
    private ArrayList<String> m_authours = null;
    private ArrayList<String> m_sports = null;
    private ArrayList<OtherAppInfo> otherapplist = new ArrayList<OtherAppInfo>();
    private boolean appListLoading = false;
    /**
     * index is the position next() will read and lastIndex the position of the quote last returned
     * (-1 before any); m_lastOperation records the direction of the last move.
     */
    int index = 0;
    int lastIndex = -1;
    private LastOperation m_lastOperation = null;

    private Context context;

    private enum LastOperation {
        Next, Previous, Random
    }

    /**
     * Both downloads start here, but their results arrive later through the two callbacks, so the
     * lists are not ready when the constructor returns.
     */
    public ServiceHelper(Context context) {
        this.context = context;
        GetQuotes();
        GetAppList();
    }

    /**
     * Leaves context null and starts no download.
     */
    public ServiceHelper() {
    }

    public static ServiceHelper Instance() {
        if (_instance == null) {
            synchronized (ServiceHelper.class) {
                _instance = new ServiceHelper();
            }
        }
        return _instance;
    }

    /**
     * Only the first call's context is used; later calls return the existing instance unchanged.
     */
    public static ServiceHelper LoadContent(Context context) {
        if (_instance == null) {
            synchronized (ServiceHelper.class) {
                _instance = new ServiceHelper(context);
            }
        }
        return _instance;
    }

    /**
     * While the list is null, each call starts another download and returns null. Callers get the
     * list only after onVolleyDownloadResponse has set m_mainList.
     */
    public List<Quote> GetQuotes() {
        if (m_mainList != null) return m_mainList;

        VolleyInputStreamRequest volleyRequest = new VolleyInputStreamRequest(this);
        volleyRequest.startDownloadBook(mainUrl, context);

        return null;
    }

    public ArrayList<String> getAllAuthors() {
        if (m_mainList == null) {
            GetQuotes();
        }
        // The author list is built once and cached; a later download that replaces m_mainList does
        // not rebuild it.
        if (m_authours == null) {
            if (m_mainList == null)
                return null;
            UniqueArray<String> list = new UniqueArray<String>();
            for (Quote quote : m_mainList) {
                list.add(quote.getAuthor());
            }
            m_authours = list;
        }
        return m_authours;
    }

    public ArrayList<String> getAllSports() {
        if (m_mainList == null) {
            GetQuotes();
        }
        // Cached the same way as the author list and with the same limit.
        if (m_sports == null) {
            if (m_mainList == null)
                return null;
            UniqueArray<String> list = new UniqueArray<String>();
            for (Quote quote : m_mainList) {
                list.add(quote.getSport());
            }
            m_sports = list;
        }
        return m_sports;
    }

    public ArrayList<String> getAllAuthourBySports(String sports) {
        if (m_mainList == null) {
            GetQuotes();
        }
        if (m_mainList == null)
            return null;
        ArrayList<String> list = new UniqueArray<String>();
        for (Quote quote : m_mainList) {
            if (quote.getSport().equalsIgnoreCase(sports)) {
                list.add(quote.getAuthor());
            }
        }

        return list;
    }

    public ArrayList<Quote> GetQuotesByAuthor(String author) {
        if (m_mainList == null) {
            GetQuotes();
        }
        if (m_mainList == null)
            return null;
        ArrayList<Quote> list = new ArrayList<Quote>();
        for (Quote quote : m_mainList) {
            if (quote.getAuthor().equalsIgnoreCase(author)) {
                list.add(quote);
            }
        }
        return list;
    }

    public ArrayList<Quote> GetQuotesBySport(String sport) {
        if (m_mainList == null) {
            GetQuotes();
        }
        if (m_mainList == null)
            return null;
        ArrayList<Quote> list = new ArrayList<Quote>();
        for (Quote quote : m_mainList) {
            if (quote.getSport().equalsIgnoreCase(sport)) {
                list.add(quote);
            }
        }
        return list;
    }

    /**
     * Downloads only while the list is empty and no download is pending. The callback appends to
     * this same list object, so a reference returned early fills in later.
     */
    public ArrayList<OtherAppInfo> GetAppList() {
        if (otherapplist.isEmpty() && !appListLoading) {
            appListLoading = true;
            VolleyInputStreamRequestMoreApps volleyRequest = new VolleyInputStreamRequestMoreApps(this);
            volleyRequest.startDownloadBook(moreAppUrl, context);
        }
        return otherapplist;
    }

    /**
     * Scans the whole list, so when several quotes share the id the last one wins. When none
     * matches, the cursor keeps its old position and the quote at lastIndex comes back. Clearing
     * the direction means the next move takes no extra step. lastIndex is clamped in case a reload
     * shortened the list.
     */
    public Quote getById(int id) {
        if (m_mainList == null) return null;
        for (int i = 0; i < m_mainList.size(); i++) {
            if (m_mainList.get(i).getId() == id) {
                index = i;
                lastIndex = index;
            }
        }
        m_lastOperation = null;
        if (lastIndex >= m_mainList.size()) lastIndex = m_mainList.size() - 1;
        return m_mainList.get(lastIndex);
    }

    public Quote getRandon() {
        if (m_mainList == null) return null;
        int max = m_mainList.size();
        // Redraws until the pick differs from lastIndex; with a single quote, index 0 is accepted
        // on the second pass. Each pass seeds a new Random with the current time. nextInt throws
        // IllegalArgumentException when the list is empty.
        int rand = -1;
        while (true) {
            if (rand >= 0 && (rand != lastIndex || max == 1) && rand <= max) break;
            rand = new Random(new Date().getTime()).nextInt(max);
        }

        index = rand;
        lastIndex = index;
        m_lastOperation = LastOperation.Random;
        return m_mainList.get(index);
    }

    public Quote next() {
        try {
            if (hasNext() == false) {
                m_lastOperation = null;
                return null;
            }
            // A change of direction needs one extra step so the quote already shown is not
            // returned again. Example: next returns item 2 (index 3), then prev returns item 1
            // (index 1), then this step moves index to 2, so next returns item 2. After Random on
            // the last item, the extra step passes the end; get then throws and the catch returns
            // null.
            if (m_lastOperation != null) {
                if (m_lastOperation == LastOperation.Random) {
                    index++;
                } else if (m_lastOperation == LastOperation.Previous) {
                    index++;
                }
            }
            m_lastOperation = LastOperation.Next;
            lastIndex = index;
            index++;
            return m_mainList.get(lastIndex);
        } catch (IndexOutOfBoundsException exception) {
            return null;
        }
    }

    public Quote prev() {
        try {
            if (hasPrevious() == false) return null;
            if (m_lastOperation != null) {
                // Turning back after next needs the extra step because index already points one
                // past the shown quote. With item 2 shown and index 3, index drops to 1 and item 1
                // is returned. After Random no extra step is taken, since index equals the shown
                // position.
                if (m_lastOperation == LastOperation.Next) {
                    index--;
                }
            }
            m_lastOperation = LastOperation.Previous;
            index--;
            lastIndex = index;

            return m_mainList.get(index);
        } catch (IndexOutOfBoundsException exception) {
            return null;
        }
    }

    /**
     * With the direction cleared, a following next takes no extra step and returns this first
     * quote again.
     */
    public Quote first() {
        index = 0;
        lastIndex = 0;
        m_lastOperation = null;
        return m_mainList.get(index);
    }

    /**
     * As in first, a following next returns this last quote again, while prev returns the one
     * before it.
     */
    public Quote last() {
        index = m_mainList.size() - 1;
        lastIndex = index;
        m_lastOperation = null;
        return m_mainList.get(index);
    }

    public boolean hasNext() {
        return index < m_mainList.size();
    }

    public boolean hasPrevious() {
        return index > 0;
    }

    public int nextIndex() {
        return index;
    }

    public int previousIndex() {
        return index - 1;
    }

    /**
     * Returns the quote last handed out by any navigation method.
     */
    public Quote current() {
        return m_mainList.get(lastIndex);
    }

    @Override
    public void onVolleyDownloadResponse(InputStream response) {
        if (response == null) return;
        XmlParserHelper helper = new XmlParserHelper(response);
        List<Quote> mainList = helper.parse();
        if (mainList != null) m_mainList = mainList;
    }

    @Override
    public void onVolleyDownloadResponseMoreApps(InputStream aInputStream) {
        // The loading flag is cleared first, so after an empty or failed response the next
        // GetAppList call can start a new download.
        appListLoading = false;
        String response = "";
        try {
            InputStream is = new Utils.FlushedInputStream(aInputStream);
            response = Utils.convertinputStreamToString(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Empty text, from a read failure or an empty body, stops here before any parsing.
        if (response.equals("")) return;

        try {
            DocumentBuilder documentBuilder = XmlParserHelper.newDocumentBuilderFactory().newDocumentBuilder();
            Document document = documentBuilder.parse(new InputSource(new StringReader(response)));

            document.getDocumentElement().normalize();
            NodeList nList = document.getElementsByTagName("Application");
            for (int i = 0; i < nList.getLength(); i++) {
                Node nNode = nList.item(i);
                OtherAppInfo otherAppInfo = new OtherAppInfo();
                // The first four attributes of each Application element, taken by position, fill
                // in the name, icon, URL and description in that order.
                otherAppInfo.setAppName(nNode.getAttributes().item(0).getNodeValue());
                otherAppInfo.setIcon(nNode.getAttributes().item(1).getNodeValue());
                otherAppInfo.setAppUrl(nNode.getAttributes().item(2).getNodeValue());
                otherAppInfo.setAppDesc(nNode.getAttributes().item(3).getNodeValue());
                otherapplist.add(otherAppInfo);
            }
        } catch (Exception exception) {
            // Any parse failure or missing attribute ends the loop here; entries already appended
            // stay in the list.
            Utils.LogException(exception);
        }
    }

}
