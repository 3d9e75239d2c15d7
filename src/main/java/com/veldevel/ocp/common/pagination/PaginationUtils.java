package com.veldevel.ocp.common.pagination;

import java.util.ArrayList;
import java.util.List;

public class PaginationUtils {

    /**
     * Page numbers start at 0; a page past the end is empty. The total is the size of the whole list.
     */
    public static <T> PaginatedResult<T> paging(List<T> list, int page, int size) {
        int from = (int) Math.min((long) page * size, list.size());
        int to = (int) Math.min((long) from + size, list.size());
        return new PaginatedResult<>(new ArrayList<>(list.subList(from, to)), list.size());
    }
}
