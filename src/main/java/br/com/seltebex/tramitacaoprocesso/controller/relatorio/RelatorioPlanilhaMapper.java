/*
 * Turns a list of beans into string rows for spreadsheet-style exports, and builds a matching
 * array of column flags that shows every column. Rows are read reflectively through JavaBean
 * getters, so column order follows field declaration order, not any header list.
 */
package br.com.seltebex.tramitacaoprocesso.controller.relatorio;

import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RelatorioPlanilhaMapper {

   private RelatorioPlanilhaMapper() {
   }

   public static <T> List<String[]> obterLinhas(List<T> source) throws ReflectiveOperationException, IntrospectionException {
      if (source == null || source.isEmpty()) return new ArrayList<>();
      // The first element's runtime class decides the columns for every row. Only properties
      // backed by a field declared directly in that class are kept, sorted by declaration
      // position, so fields codigo then nome give rows like ["1", "Sala"].
      Class<?> clazz = source.get(0).getClass();
      List<String> declaredOrder = Arrays.stream(clazz.getDeclaredFields())
          .map(Field::getName).toList();

      // Propriedades na ordem em que os campos foram declarados na classe
      List<PropertyDescriptor> orderedProps = Arrays.stream(Introspector
              .getBeanInfo(clazz, Object.class).getPropertyDescriptors())
          .filter(pd -> declaredOrder.contains(pd.getName()))
          .sorted(Comparator.comparingInt(pd -> declaredOrder.indexOf(pd.getName())))
          .toList();
      List<String[]> linhas = new ArrayList<>();
      for (T item : source) {
         String[] linha = new String[orderedProps.size()];
         for (int i = 0; i < orderedProps.size(); i++) {
            Object value = orderedProps.get(i).getReadMethod().invoke(item);
            linha[i] = value != null ? value.toString() : "";
         }
         linhas.add(linha);
      }
      return linhas;
   }

   public static SimNao[] exibirTodasAsColunas(String[] source) {
      if (source == null || source.length < 1) return new SimNao[0];
      // A 4-element header array yields [S, S, S, S]; null or empty input gives an empty array.
      return Collections.nCopies(source.length, SimNao.S).toArray(new SimNao[0]);
   }
}
