package com.ibm.cfs.util;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads lines from the wrapped Reader through its own char buffer and rejects any line longer than
 * MAX_SIZE (40 * 1000 = 40000 chars).
 */
public class ReaderProxy {

    /** The actual reader for reading character stream */
    private Reader reader;

    /** The character buffer array for reading */
    private char cb[];

    /** The chars number actually get from reader */
    private int nChars;

    /** The index next to be read */
    private int nextChar;

    /** Whether it will skip the line break */
    private boolean skipLF = false;

    /**
     * Each fill asks for 8 * 1024 = 8192 chars. A line longer than that spans several fills and is
     * gathered in a StringBuffer that starts at defaultExpectedLineLength chars.
     */
    private static int defaultCharBufferSize = 8 * 1024;
    private static int defaultExpectedLineLength = 80;

    /**
     * Maximum allowed length of a line.
     */
    private static final int MAX_SIZE = 40 * 1000;

    /**
     * Creates a proxy for an actual {@link Reader}.<br>
     * Decorating readers are created by passing other readers to the proxy.
     *
     * @param in
     *            Reader to assist reading actually.
     */
    public ReaderProxy(Reader in) {
        reader = in;
        cb = new char[defaultCharBufferSize];
        nChars = 0;
        nextChar = 0;
        if (in == null) {
            throw new NullPointerException(
                    "The reader of reading character stream is null");
        }
    }

    /**
     * Read a line of text. A line is considered to be terminated by any one of
     * a line feed ('\n'), a carriage return ('\r'), or a carriage return
     * followed immediately by a linefeed.<br>
     * This method will throw {@link StringLengthOutOfMaxSizeException} when the
     * length of the line is larger than {@link #MAX_SIZE}.
     *
     * @return A String containing the contents of the line, not including any
     *         line-termination characters, or null if the end of the stream
     *         has been reached
     *
     * @exception IOException
     *                If an I/O error occurs
     * @exception StringLengthOutOfMaxSizeException
     *                If the length of the line is bigger than
     *                {@link #MAX_SIZE}
     */
    public synchronized String readLineWithLengthLimit()
            throws IOException, StringLengthOutOfMaxSizeException {
        StringBuffer s = null;
        boolean tooLong = false;

        while (true) {
            // Refill only once every buffered char is used, because fill overwrites the buffer
            // from index 0.
            if (nextChar >= nChars)
                fill();
            // At end of stream fill leaves nChars and nextChar unchanged, so the buffer still
            // reads as empty here.
            if (nextChar >= nChars) { /* EOF */
                // A last line with no terminator is still returned. An empty pending buffer means
                // end of stream and yields null.
                if (s != null && s.length() > 0) {//Whether all the fetched chars make up a succeeded line
                    if (tooLong || s.length() > MAX_SIZE) {
                        throw new StringLengthOutOfMaxSizeException(
                                "The line length exceeds max size");
                    }
                    else {
                        return s.toString();
                    }
                }
                else {
                    return null;
                }
            }
            //Normal case: not EOF
            boolean eol = false;//currently, whether there exists line-break
            char c = 0;
            int i;

//            If a line feed immediately follows a carriage return then
//            there is extra work to do because CR is only converted to LF
//            when a subsequent char is read
            if (skipLF) {
                if (cb[nextChar] == '\n')
                    nextChar++;
            }
            // skipLF survives across calls and refills but applies only to the very next char. So
            // "a\r\nb" gives "a" then "b", even when the '\n' arrives in a later fill.
            skipLF = false;

//           Move forwards until a line-break char occurs
            for (i = nextChar; i < nChars; i++) {
                c = cb[i];
                if ((c == '\n') || (c == '\r')) {//Break finding the line termination
                    eol = true;
                    break;
                }
            }

            int startChar = nextChar;
            nextChar = i;//move forwards

            //found line-breaking
            if (eol) {
                String str;
                if (s == null) {
                    str = new String(cb, startChar, i - startChar);
                }
                else {
                    s.append(cb, startChar, i - startChar);
                    str = s.toString();
                }
                // Step past the terminator before the length check, so after an over-long line is
                // rejected the next call starts at the following line.
                nextChar++;
                if (c == '\r') {
                    skipLF = true;
                }
                // The limit is compared once the whole line has been consumed.
                if (tooLong || str.length() > MAX_SIZE) {
                    throw new StringLengthOutOfMaxSizeException(
                            "The line length exceeds max size and maybe cause an OutOfMemory exception");
                }
                else {
                    return str;
                }
            }

            // No terminator in the rest of the buffer: keep the partial line and loop to refill.
            if (s == null)
                s = new StringBuffer(defaultExpectedLineLength);
            tooLong = tooLong || s.length() + (i - startChar) > MAX_SIZE;
            if (!tooLong)
                s.append(cb, startChar, i - startChar);

        }
    }

    /**
     * Fill the buffer array, it will read it from reader
     *
     * @throws IOException
     */
    private void fill() throws IOException {
        // Always fills from index 0 and discards the old contents, which is valid only because the
        // caller drains the buffer first.
        int dst = 0;
        int count = reader.read(cb, dst, cb.length - dst);
        // A count of -1 at end of stream leaves the state untouched, and the caller reads that as
        // end of stream.
        if (count > 0) {
            nChars = dst + count;
            nextChar = dst;
        }
    }

    /**
     * Gets the internal reader of this {@link ReaderProxy}. Subsequent calls to
     * the methods of this stub read from and close the reader returned.
     * 
     * @return The internal reader
     */
    public Reader getReader() {
        return reader;
    }

    /**
     * Closes the stub and its internal reader.
     */
    public void close() throws IOException {
        // A second close does nothing. Once closed, reader and buffer are null, so no read may
        // follow.
        if (reader == null) {
            return;
        }
        reader.close();
        // This helps the garbage collector as we now even free the internal
        // reader object.
        reader = null;
        cb = null;
    }

    /**
     * Exception for notify the length of some string out of max size to deal
     */
    public class StringLengthOutOfMaxSizeException extends Exception {
        /** Serial version id */
        private static final long serialVersionUID = 1L;

        public StringLengthOutOfMaxSizeException() {
            super();
        }

        public StringLengthOutOfMaxSizeException(String msg) {
            super(msg);
        }
    }

}
