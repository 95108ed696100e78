package com.drataro.upnpcontroller.widget;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

public class MultiTypeAdapter extends SortableAdapter {

    public final LinkedHashMap viewTypeMap;

    /**
     * key: view type class, value: ViewHolderFactory 인터페이스 구현체
     * null의 key를 갖는 엔트리의 value는 기본 ViewHolderFactory 역할을 수행함.
     */
    public MultiTypeAdapter(ArrayList items, LinkedHashMap viewTypeMap) {
        // The entry under the null key becomes the default factory, so the map must accept a null
        // key.
        super(items, (ViewHolderFactory)viewTypeMap.get(null)); // null key의 항목을 기본 view holder factory로 사용.
        this.viewTypeMap = viewTypeMap;
    }

    /**
     * 주어진 포지션 아이템에 해당하는 뷰 타입을 반환한다.
     * 뷰 타입은 item의 클래스 Class 객체와 연동된 색인(index)을 의미한다. 
     * 색인 값을 0부터 시작하여 매핑된 항목의 개수만큼 증가한다.
     */
    @Override
    public int getItemViewType(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            Object item = items.get(position);
            if (item != null && viewTypeMap != null) {
                int viewType = -1;
                Class clazz = item.getClass();
                // Walks up the superclass chain, so an item uses the nearest mapped ancestor's
                // type. If no class in the chain is mapped, the result is -1.
                while (viewTypeMap.get(clazz) == null) {
                    clazz = clazz.getSuperclass();
                    if (clazz == null) {
                        clazz = null;
                        break;
                    }
                }
                if (clazz != null) {
                    int index = 0;
                    // The view type is the key's insertion position. For example, keys {null, A,
                    // B} give A→1 and B→2. The map order must therefore not change while the
                    // adapter is in use.
                    for (Class c : (Set<Class>)viewTypeMap.keySet()) {
                        if (clazz.equals(c)) {
                            viewType = index;
                            break;
                        }
                        index++;
                    }
                    return viewType;
                }
            }
        }
        return -1;
    }

    /**
     * viewType(색인)에 해당하는 ViewHolderFactory를 호출하여 ViewHolder를 생성한다.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewTypeMap != null && viewType >= 0 && viewType < viewTypeMap.size()) {
            // Maps the index back to a factory using the same insertion order.
            Object obj = viewTypeMap.values().toArray()[viewType];
            try {
                if (obj instanceof ViewHolderFactory) {
                    return (BaseViewHolder) ((ViewHolderFactory)obj).createViewHolder(parent);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Invalid types, values that are not factories, and factory failures all fall back to the
        // default factory.
        return super.onCreateViewHolder(parent, viewType);
    }
}
