/*
 * Decodes packed 32-bit result codes: the low 16 bits carry a status number, bits 16 to 27 a
 * component code and the top two bits a severity, and each getter pulls its field out by shifting
 * and masking. Status numbers become KPTStatusCode constants through one shared static map, which
 * KPTTypesMap must fill before KPTGetStatusCode is first called.
 */
package com.priroto.adaptxt.core.coreapi;

import java.util.TreeMap;

public class KPTTypes {
        /**
         * Shift that brings bit 16 down to bit 0 so the 12-bit component field can be masked off.
         */
        static final byte KPTRESULT_CC_OFFSET = 16;  // 16 bit offset
        /**
         * Shift that brings the two severity bits, 30 and 31, down to the bottom.
         */
        static final byte KPTRESULT_SV_OFFSET = 30;  // 30 bit offset

        /**
         * Keyed by each constant's number and stays null until KPTTypesMap runs.
         */
        static private TreeMap<Integer, KPTStatusCode> mStatusMap;

        /**
         * Calling this before KPTTypesMap throws NullPointerException, and a number with no
         * constant, such as 65535, gives null.
         */
        public static KPTStatusCode KPTGetStatusCode(int statusBit) {
            return mStatusMap.get(statusBit);
        }

        /**
         * Numbers 0 to 44 and 50 are status codes and 101 to 135 component codes; no two constants
         * share a number, so one map holds them all without collisions.
         */
        public enum KPTStatusCode {
            KPT_SC_SUCCESS(0),
            KPT_SC_ERROR(1),
            KPT_SC_NOTFOUND(2),
            KPT_SC_LENGTHERROR(3),
            KPT_SC_OUTOFRANGE(4),
            KPT_SC_INVALIDARGUMENT(5),
            KPT_SC_NOTIMPLEMENTED(6),
            KPT_SC_INVALIDOPERATION(7),
            KPT_SC_BADSCHEMA(8),
            KPT_SC_EXPIRED(9),
            KPT_SC_OUTOFMEMORY(10),
            KPT_SC_COPYFAILED(11),
            KPT_SC_MOVEFAILED(12),
            KPT_SC_DELETEFAILED(13),
            KPT_SC_RENAMEFAILED(14),
            KPT_SC_INVALIDPOINTER(15),
            KPT_SC_ALREADYEXISTS(16),
            KPT_SC_BUFFERTOOSMALL(17),
            KPT_SC_BUFFERFULL(18),
            KPT_SC_SOURCEINVALID(19),
            KPT_SC_SOURCEEXHAUSTED(20),
            KPT_SC_INVALIDINTERFACE(21),
            KPT_SC_TIMEOUT(22),
            KPT_SC_LOCKFAILED(23),
            KPT_SC_UNLOCKFAILED(24),
            KPT_SC_READFAILED(25),
            KPT_SC_WRITEFAILED(26),
            KPT_SC_ACCESSDENIED(27),
            KPT_SC_ALREADYINITIALISED(28),
            KPT_SC_CANCELLED(29),
            KPT_SC_ASSERT(30),
            KPT_SC_INVALIDHANDLE(31),
            KPT_SC_ENDOFFILE(32),
            KPT_SC_NOTEMPTY(33),
            KPT_SC_OSERROR(34),
            KPT_SC_NOTOPEN(35),
            KPT_SC_OPENFAILED(36),
            KPT_SC_DATACHECKFAILED(37),
            KPT_SC_HEADERCHECKFAILED(38),
            KPT_SC_UNDERRUN(39),
            KPT_SC_OVERRUN(40),
            KPT_SC_THREADINIT(41),
            KPT_SC_OBJECTINUSE(42),
            KPT_SC_PATHERROR(43),
            KPT_SC_USERDICTWORD(44),
            KPTCMD_NOT_IMPLEMENTED(50),
            KPT_CC_HEAP(101),
            KPT_CC_PAL(102),
            KPT_CC_TIMER(103),
            KPT_CC_TESTHEAP(104),
            KPT_CC_ERRORSTACK(105),
            KPT_CC_TIME(106),
            KPT_CC_OUT(107),
            KPT_CC_FILEMANAGER(108),
            KPT_CC_LIST(109),
            KPT_CC_VECTOR(110),
            KPT_CC_SYSSTRINGCONTAINER(111),
            KPT_CC_CRITICALSECTION(112),
            KPT_CC_FILEHDR(113),
            KPT_CC_FILEPATH(114),
            KPT_CC_MEMORY(115),
            KPT_CC_FL16(116),
            KPT_CC_CRC(117),
            KPT_CC_TREE(118),
            KPT_CC_MAP(119),
            KPT_CC_UNICODEBINARYDATA(120),
            KPT_CC_UNICODE(121),
            KPT_CC_STRINGS(122),
            KPT_CC_UNISTRINGCONTAINER(123),
            KPT_CC_TEXTFILE(124),
            KPT_CC_BINARYFILE(125),
            KPT_CC_MEMORYFILE(126),
            KPT_CC_BINARYSTREAM(127),
            KPT_CC_BINARYSTORE(128),
            KPT_CC_MEMORYSHARE(129),
            KPT_CC_UNISTRING(130),
            KPT_CC_SYSSTRING(131),
            KPT_CC_STORAGE(132),
            KPT_CC_DIRMANAGER(133),
            KPT_CC_DIRSCAN(134),
            KPT_CC_DLLLOADER(135);


            private int mBit;

            KPTStatusCode(int bit) {
                mBit = bit;
            }

            public int getBitNumber() {
                return mBit;
            }
        }

        /**
         * Only the low 16 bits count, so 0x40010000 is a success even though its component and
         * severity bits are set.
         */
        static public Boolean KPTIsResultSuccess(int result)
        {
            return (getSC(result) == KPTStatusCode.KPT_SC_SUCCESS.getBitNumber());
        }

        /**
         * Builds a fresh map on each call, one entry per constant, and replaces any earlier map.
         */
        public static void KPTTypesMap() {
            mStatusMap = new TreeMap<Integer, KPTStatusCode>();
            KPTStatusCode arr[];
            arr = KPTStatusCode.values();
            for (KPTStatusCode stb : arr) {
                mStatusMap.put(stb.getBitNumber(), stb);
            }
        }

        /**
         * Example: for 0x80650005 the arithmetic shift gives 0xFFFF8065, and the 0xfff mask clears
         * the copied sign bits and leaves 101, KPT_CC_HEAP.
         */
        public static int getCC(int result) {
            return getComponentCode(result >> KPTRESULT_CC_OFFSET);
        }

        private static int getComponentCode(int result) {
            return (result & 0x00000fff);
        }

        public static int getSC(int result) {
            return getStatus(result);
        }

        /**
         * For 0x80650005, shifting right by 30 gives -2 because the sign bit is copied in, and the
         * 0x03 mask leaves 2, the value of the top two bits.
         */
        public static int getSeverity(int result) {
            return getSeverityCode(result >> KPTRESULT_SV_OFFSET);
        }

        private static int getSeverityCode(int result) {
            return (result & 0x03);
        }

        /**
         * For 0x80650005 this keeps 5, KPT_SC_INVALIDARGUMENT, and for -1 it keeps 65535.
         */
        private static int getStatus(int result) {
            return (result & 0xFFFF);
        }
    }
