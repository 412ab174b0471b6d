/*
 * Builds the process sheet PDF and streams it as a download. downloadFichaPdf calls
 * geraJasperFichaPdf, which picks the database user from the JWT session or falls back to an
 * integration user, loads the client parameters and the process, masks requester data for
 * anonymous process types and fills a FichaProcessoReportVO. The client's group-by-occurrence
 * parameter selects matching strategies from two factories: an occurrence service enriches the
 * FichaPdfVO, then a merger service writes the final File. All database work shares one Conexao
 * held open for the whole build.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.consulta;

import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ConsultaProcessoFormularioListagemFicha;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoControlador;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.OrdenacaoAnexosFicha;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoCaracteristica;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoBusinessException;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoUnprocessableException;
import br.com.seltebex.utils.configuracao.ConfiguracaoFactory;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;

import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import org.apache.commons.io.IOUtils;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class ConsultaPdfFichaControlador {

    private final TramitacaoProcessoSessaoJwt sessaoJwt;
    /**
     * Both factories are asked with the same OrdenacaoAnexosFicha value, so occurrence preparation
     * and merging follow one layout.
     */
    private final MergerFichaPdfServiceFactory mergerFichaFactory;
    private final ProcessoOcorrenciaServiceFactory processoOcorrenciaFactory;

    /**
     * Sets the PDF content type, an attachment filename taken from the generated file and its byte
     * length, then copies the file into the response; an IOException from generation or copying
     * becomes TramitacaoProcessoUnprocessableException, and the input stream is closed in finally
     * even when it was never opened, since closeQuietly accepts null.
     */
    public void downloadFichaPdf(ConsultaProcessoFormularioListagemFicha formulario, HttpServletResponse response, UUID idCliente) {
        InputStream in = null;
        try {
            File pdfMesclado = this.geraJasperFichaPdf(formulario, response, idCliente);
            response.setContentType("application/pdf");
            response.setHeader("Content-Disposition", "attachment; filename=" + pdfMesclado.getName());
            response.setHeader("Content-Length", String.valueOf(pdfMesclado.length()));

            in = new FileInputStream(pdfMesclado);
            OutputStream out = response.getOutputStream();
            in.transferTo(out);
        } catch (IOException e) {
            throw new TramitacaoProcessoUnprocessableException("Erro ao gerar PDF", e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    public File geraJasperFichaPdf(ConsultaProcessoFormularioListagemFicha formulario, HttpServletResponse response, UUID idCliente)
            throws IOException {
        /*Usuario operador logado na consulta*/
        UUID idProcesso = null;
        UsuarioLogado usuarioConexao;
        String operadorLogado = null;
        // With a logged-in session, a missing idCliente is resolved from the session's shared
        // PROCESSO tables and the session itself is the connection user; otherwise the fixed
        // integration user runs the queries and the operator is labelled Requerente Web.
        if (null != sessaoJwt && null != sessaoJwt.getIdUsuario()) {
            idCliente = Optional.ofNullable(idCliente)
                    .orElse(new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO));
            usuarioConexao = sessaoJwt;
            operadorLogado = new ContaControlador().obterNomeUsuario(sessaoJwt.getIdUsuario());
        } else {
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
            operadorLogado = "Requerente Web";
        }

        final String urlConsultaAnexo = new AnexoControlador(sessaoJwt).obterLinkConsultaAnexoAssinado(idCliente);
        ProcessoModel processo = null;
        ProcessoRequerenteModel requerentePrincipal = null;
        // A null form is replaced by an empty one, which has no idProcesso and so ends in the
        // not-found error below.
        if (formulario == null) {
            formulario = new ConsultaProcessoFormularioListagemFicha();
        }

        // A blank or absent id leaves idProcesso null; a non-blank string that is not a UUID makes
        // UUID.fromString throw IllegalArgumentException.
        if (formulario.getIdProcesso() != null && !formulario.getIdProcesso().isBlank()) {
            idProcesso = UUID.fromString(formulario.getIdProcesso());
        }

        // The connection stays open through preparation and merging and is closed after the File
        // is returned.
        try (Conexao conexao = new Conexao(usuarioConexao)) {
            ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idCliente);
            if (idProcesso != null) {
                processo = new ProcessoDAO(conexao).buscarProcessoPorIdProcesso(idProcesso);
            }
            if (processo == null) {
                throw new TramitacaoProcessoBusinessException("Processo não encontrado.");
            }

            // A stored authentication code is reused; only when the process has none is one
            // obtained from ProcessoControlador under the FICHA label.
            String codigoAutenticacao = null;
            if (null != processo.getCodigoAutenticacao()) {
                codigoAutenticacao = processo.getCodigoAutenticacao();
            } else {
                codigoAutenticacao = new ProcessoControlador(sessaoJwt).insereAtuenticacao(processo, "FICHA", idCliente);
            }

            final String anonimo = TipoCaracteristica.ANONIMO.getDescricao();
            requerentePrincipal = new ProcessoRequerenteDAO(conexao).buscarProcessoRequerentePrincipalPorIdProcesso(processo.getIdProcesso());
            // For anonymous process types the in-memory requester and process contact fields are
            // overwritten with the ANONIMO description before the report is built, so the report
            // receives the masked values; the requester may be absent, hence the null check.
            if (TipoCaracteristica.ANONIMO.equals(processo.getTipoProcesso().getTipoCaracteristica())) {
                if (requerentePrincipal != null) {
                    requerentePrincipal.setNome(anonimo);
                    requerentePrincipal.setNomeFantasia(anonimo);
                    requerentePrincipal.setCpfCnpj(anonimo);
                }
                processo.setEmailProcesso(anonimo);
                processo.setTelefoneProcesso(anonimo);
                processo.setCelularProcesso(anonimo);
                processo.setCepProcesso(anonimo);
                processo.setNomeProcesso(anonimo);
            }
            FichaProcessoReportVO ficha = preparaFichaProcessoReport(processo, requerentePrincipal, urlConsultaAnexo, operadorLogado);
            FichaPdfVO fichaPdfVO = new FichaPdfVO(ficha, formulario, response, idCliente, codigoAutenticacao, parametro.getDiretorioArquivo());

            // preparaFichaParaExportarPdf returns the FichaPdfVO that is merged, replacing the one
            // built above.
            ProcessoOcorrenciaService ocorrenciaService = processoOcorrenciaFactory.getService(getTipoOrdenacao(parametro.getImprimirFichaAgruparPorOcorrencia()));
            MergerFichaPdfService mergerFicha = mergerFichaFactory.getService(getTipoOrdenacao(parametro.getImprimirFichaAgruparPorOcorrencia()));
            fichaPdfVO = ocorrenciaService.preparaFichaParaExportarPdf(conexao, fichaPdfVO, processo, parametro);
            return mergerFicha.exportaFichaParaPdf(fichaPdfVO);
        }
    }

    private FichaProcessoReportVO preparaFichaProcessoReport(ProcessoModel processo, ProcessoRequerenteModel requerentePrincipal, String urlConsultaAnexo, String operadorLogado) throws IOException {
        FichaProcessoReportVO ficha = new FichaProcessoReportVO(processo, requerentePrincipal);
        ficha.setUrlConsultaAnexo(urlConsultaAnexo);
        ficha.setOperadorLogado(operadorLogado);
        ficha.setDtAtual(new Date());
        // Both compiled templates must be on the classpath: getResource returns null for a missing
        // one and toString then throws NullPointerException.
        String caminhoJasperOcorr = ConsultaPdfFichaControlador.class.getResource("/relatorio/ficha/rptFichaProcesso_Ocorrencia.jasper").toString();
        String caminhoJasperOcorrAnexos = ConsultaPdfFichaControlador.class.getResource("/relatorio/ficha/rptFichaProcesso_Ocorrencia_Anexo.jasper").toString();
        ficha.setCaminhoJasperOcorrencia(caminhoJasperOcorr);
        ficha.setCaminhoJasperOcorrenciaAnexo(caminhoJasperOcorrAnexos);
        ficha.setPermiteAnexo(true);
        ficha.setExigeAssinaturaAnexo(true);
        ficha.setVersaoSistema(new ConfiguracaoFactory().lerConfigProperties().getNrVersao());
        return ficha;
    }

    /**
     * A null parameter counts as false: null or false gives CONSOLIDADO, true gives AGRUPADO.
     */
    private OrdenacaoAnexosFicha getTipoOrdenacao(Boolean parametroAgruparPorOcorrencia) {
        Boolean agruparPorOcorrencia = Optional.ofNullable(parametroAgruparPorOcorrencia).orElse(false);
        return agruparPorOcorrencia ? OrdenacaoAnexosFicha.AGRUPADO : OrdenacaoAnexosFicha.CONSOLIDADO;
    }
}
