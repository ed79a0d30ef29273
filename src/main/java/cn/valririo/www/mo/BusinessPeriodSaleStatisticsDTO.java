/*
 * Nests the server's business-period sale report. printData holds a header with the report's begin
 * and end date-time and its groupBy, a list of named periods with their time ranges, and summary
 * rows per date-time, each listing names with sale amount, real amount and ticket count. Every
 * value, amounts and counts included, is a String, so nothing here does arithmetic or number
 * formatting. The classes have getters only and never create or fill their own fields.
 */
package cn.valririo.www.mo;

import java.util.List;

/** The server's business-period (meal period / hour) sale statistics, as printed by BusinessPeriodPrintJob. */
public class BusinessPeriodSaleStatisticsDTO {
    /**
     * Null until filled; getPrintData returns it as is, so a reader must check it before going
     * deeper.
     */
    private PrintDataDTO printData;

    public PrintDataDTO getPrintData() {
        return printData;
    }

    public static class PrintDataDTO {
        private HeaderDTO header;
        /**
         * None of these lists is initialized, so any of them reads null when the data leaves it
         * out.
         */
        private List<BusinesstimeListDTO> businesstimeList;
        private List<SummaryListDTO> summaryList;

        public HeaderDTO getHeader() {
            return header;
        }

        public List<BusinesstimeListDTO> getBusinesstimeList() {
            return businesstimeList;
        }

        public List<SummaryListDTO> getSummaryList() {
            return summaryList;
        }

        public static class HeaderDTO {
            private String beginDateTime;
            private String endDateTime;
            /**
             * The grouping is kept as plain text and not checked against any set of values.
             */
            private String groupBy;

            public String getBeginDateTime() {
                return beginDateTime;
            }

            public String getEndDateTime() {
                return endDateTime;
            }

            public String getGroupBy() {
                return groupBy;
            }
        }

        public static class BusinesstimeListDTO {
            private String name;
            /**
             * The period's time range is one string, not split into start and end.
             */
            private String range;

            public String getName() {
                return name;
            }

            public String getRange() {
                return range;
            }
        }

        public static class SummaryListDTO {
            private String dateTime;
            /**
             * The rows for the dateTime above, one per name.
             */
            private List<ListDTO> list;

            public String getDateTime() {
                return dateTime;
            }

            public List<ListDTO> getList() {
                return list;
            }

            public static class ListDTO {
                private String name;
                private String saleAmount;
                private String realAmount;
                /**
                 * Ticket count is text like the amounts, so it must be parsed before any sum.
                 */
                private String ticketNum;

                public String getName() {
                    return name;
                }

                public String getSaleAmount() {
                    return saleAmount;
                }

                public String getRealAmount() {
                    return realAmount;
                }

                public String getTicketNum() {
                    return ticketNum;
                }
            }
        }
    }
}
