/*
 * Shared flow for the local reports. A subclass supplies its data list, Jasper file name, column
 * headers and report controller, and gerarRelatorioPorFormato sends the data down one output path
 * per format. PDF and HTML fill the Jasper template under CAMINHO_JASPER with the brasão
 * parameters from parametros(). XLSX, CSV and TXT first flatten each item into strings through
 * RelatorioPlanilhaMapper and pass them with the headers from getColunas.
 */
package br.com.seltebex.tramitacaoprocesso.controller.relatorio.local;

import br.com.seltebex.tramitacaoprocesso.controller.relatorio.RelatorioControlador;
import br.com.seltebex.tramitacaoprocesso.controller.relatorio.RelatorioPlanilhaMapper;
import br.com.seltebex.tramitacaoprocesso.controller.relatorio.TpFormatoExportarRelatorio;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;

import jakarta.servlet.http.HttpServletResponse;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class LocalRelatorioControladorTemplate<T> implements LocalRelatorioResolver {

   private static final Logger log = LoggerFactory.getLogger(LocalRelatorioControladorTemplate.class);

   public abstract RelatorioControlador getRelatorioControlador();

   public abstract String getNomeArquivoJasper();

   /**
    * Headers are matched to row cells by position, so their order must follow the declared field
    * order of T that RelatorioPlanilhaMapper uses.
    */
   public abstract String[] getColunas();

   protected void gerarRelatorioPorFormato(TpFormatoExportarRelatorio formato, List<T> dataSource, HttpServletResponse response) throws IOException, ReflectiveOperationException, IntrospectionException {
      // Each of the five constants has a case; a null formato makes the switch throw
      // NullPointerException.
      switch (formato) {
         case PDF -> gerarPdf(dataSource, response);
         case XLSX ->
             gerarXlsx(RelatorioPlanilhaMapper.exibirTodasAsColunas(getColunas()), dataSource, response);
         case HTML -> gerarHtml(dataSource, response);
         case CSV -> gerarCsv(dataSource, response);
         case TXT -> gerarTxt(dataSource, response);
      }
   }

   protected void gerarPdf(List<T> dataSource, HttpServletResponse response) throws IOException {
      // parametros() calls the brasão lookup again on each PDF or HTML export.
      getRelatorioControlador().gerarJasperPDF(parametros(), CAMINHO_JASPER, getNomeArquivoJasper(), dataSource, response);
   }

   protected void gerarHtml(List<T> dataSource, HttpServletResponse response) throws IOException {
      getRelatorioControlador().gerarJasperHTML(parametros(), CAMINHO_JASPER, getNomeArquivoJasper(), dataSource, response);
   }

   protected void gerarXlsx(SimNao[] colunasAExibir, List<T> dataSource, HttpServletResponse response) throws ReflectiveOperationException, IntrospectionException {
      List<String[]> locaisLinhas = RelatorioPlanilhaMapper.obterLinhas(dataSource);
      getRelatorioControlador().gerarXlsx(colunasAExibir, getColunas(), locaisLinhas, null, response, null);
   }

   protected void gerarCsv(List<T> dataSource, HttpServletResponse response) throws ReflectiveOperationException, IntrospectionException {
      List<String[]> locaisLinhas = RelatorioPlanilhaMapper.obterLinhas(dataSource);
      getRelatorioControlador().gerarRelatorioCsv(null, getColunas(), locaisLinhas, response);
   }

   protected void gerarTxt(List<T> dataSource, HttpServletResponse response) throws ReflectiveOperationException, IntrospectionException {
      List<String[]> locaisLinhas = RelatorioPlanilhaMapper.obterLinhas(dataSource);
      getRelatorioControlador().gerarRelatorioTxt(null, getColunas(), locaisLinhas, response, "relatorio.txt");
   }

}
