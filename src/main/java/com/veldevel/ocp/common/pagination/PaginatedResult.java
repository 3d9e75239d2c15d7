/*
 * One page of items, with the count of all items across every page.
 */
package com.veldevel.ocp.common.pagination;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class PaginatedResult<T> {
    private final List<T> list;
    private final long totalElements;
}
