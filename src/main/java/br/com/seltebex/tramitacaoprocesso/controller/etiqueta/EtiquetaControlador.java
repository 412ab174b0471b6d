/*
 * Builds the labels for one process, either as ZPL text sent for download or as a PDF that
 * RelatorioControlador renders from a report template. Each call reads the applied label
 * configuration (model plus DPI) through ConfiguracaoEtiquetaService. It builds a single
 * EtiquetaImpressaoVO from the process, its principal requester and the client name. For PDF
 * output that item is laid out as ColunaEtiquetaVO rows: one per copy on continuous stock, or a
 * grid on sheets whose leading positions stay blank. The session is the only state kept.
 */
package br.com.seltebex.tramitacaoprocesso.controller.etiqueta;

import br.com.seltebex.autorizacao.util.permissao.IOUtils;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.configuracao.etiqueta.ConfiguracaoEtiquetaAplicada;
import br.com.seltebex.tramitacaoprocesso.controller.configuracao.etiqueta.ConfiguracaoEtiquetaService;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.relatorio.RelatorioControlador;
import br.com.seltebex.tramitacaoprocesso.model.configuracao.etiqueta.FormatoSaidaEtiqueta;
import br.com.seltebex.tramitacaoprocesso.model.configuracao.etiqueta.ModeloEtiqueta;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoCaracteristica;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class EtiquetaControlador {

    /**
     * Passed to the configuration service and to each database connection, so every call reads the
     * configuration again.
     */
    private TramitacaoProcessoSessaoJwt sessaoJwt;

    public EtiquetaControlador(TramitacaoProcessoSessaoJwt sessaoJwt) {
        this.sessaoJwt = sessaoJwt;
    }

    /**
     * Pairs the applied label settings with a new, empty message container for the form.
     */
    public EtiquetaFormulario buscarPadrao() {
        EtiquetaFormulario formulario = new EtiquetaFormulario();
        EsMensagens esMensagens = new EsMensagens();
        formulario.setEtiqueta(this.buscarPadraoEtiqueta());
        formulario.setEsMensagens(esMensagens);
        return formulario;
    }

    public EtiquetaVO buscarPadraoEtiqueta() {
        return montarEtiquetaVO(new ConfiguracaoEtiquetaService(sessaoJwt).buscarConfiguracaoAplicada());
    }

    /**
     * Flattens the model into the VO and keeps the model and output format as enum names; DPI
     * comes from the configuration, not from the model.
     */
    private EtiquetaVO montarEtiquetaVO(ConfiguracaoEtiquetaAplicada configuracao) {
        ModeloEtiqueta modelo = configuracao.modelo();
        EtiquetaVO etiquetaVO = new EtiquetaVO();
        etiquetaVO.setModelo(modelo.name());
        etiquetaVO.setDescricao(modelo.getDescricao());
        etiquetaVO.setFormatoSaida(modelo.getFormatoSaida().name());
        etiquetaVO.setContinuo(modelo.isContinuo());
        etiquetaVO.setQuantidadeColunas(modelo.getQuantidadeColunas());
        etiquetaVO.setQuantidadePorPagina(modelo.getQuantidadePorPagina());
        etiquetaVO.setCaminhoArquivo(modelo.getCaminhoArquivo());
        etiquetaVO.setDpi(configuracao.dpi());
        return etiquetaVO;
    }

    /**
     * The configuration is read once, so the VO and the format check use the same model. The ZPL
     * branch ignores inicio and receives only the copy count.
     */
    public void gerarEtiquetaJasperPDF(UUID idProcesso, Integer quantidade, Integer inicio, HttpServletResponse response) {
        ConfiguracaoEtiquetaAplicada configuracao = new ConfiguracaoEtiquetaService(sessaoJwt).buscarConfiguracaoAplicada();
        EtiquetaVO etiquetaVO = montarEtiquetaVO(configuracao);
        EtiquetaImpressaoVO item = montarItemImpressao(idProcesso);

        if (FormatoSaidaEtiqueta.ZPL.equals(configuracao.modelo().getFormatoSaida())) {
            gerarEtiquetaZpl(item, configuracao, quantidade, response);
            return;
        }

        // Continuous stock gets one single-column row per copy. Sheet models get a grid as wide as
        // the model's column count, starting at position inicio.
        List<ColunaEtiquetaVO> linhasEtiqueta = etiquetaVO.isContinuo()
                ? montarLinhasContinuas(item, quantidade)
                : montarLinhasEmFolha(item, quantidade, inicio, etiquetaVO.getQuantidadeColunas());

        new RelatorioControlador().gerarJasperPDF(linhasEtiqueta, carregarJasper(etiquetaVO), response);
    }

    private void gerarEtiquetaZpl(EtiquetaImpressaoVO item, ConfiguracaoEtiquetaAplicada configuracao, Integer quantidade, HttpServletResponse response) {
        String conteudo = new GeradorZpl().gerar(item, configuracao.modelo(), configuracao.dpi(), quantidade);
        // The text is encoded before Content-Length is set, so the length counts bytes; accented
        // characters take more than one byte.
        byte[] bytes = conteudo.getBytes(StandardCharsets.UTF_8);
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition", "attachment; filename=etiqueta.zpl");
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "0");
        response.setContentLength(bytes.length);
        try {
            response.getOutputStream().write(bytes, 0, bytes.length);
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    private EtiquetaImpressaoVO montarItemImpressao(UUID idProcesso) {
        ProcessoModel processo;
        ProcessoRequerenteModel requerentePrincipal;

        // The connection closes when this block ends, so both lookups happen here and the rest of
        // the method works on the loaded objects.
        try (Conexao conexao = new Conexao(sessaoJwt)) {
            ProcessoDAO processoDAO = new ProcessoDAO(conexao);
            ProcessoRequerenteDAO processoRequerenteDAO = new ProcessoRequerenteDAO(conexao);

            processo = processoDAO.buscarProcessoPorIdProcesso(idProcesso);
            requerentePrincipal = processoRequerenteDAO.buscarProcessoRequerentePrincipalPorIdProcesso(idProcesso);

            // For anonymous process types the name is replaced in the loaded requester object,
            // which requires a principal requester to exist.
            if (requerentePrincipal != null && TipoCaracteristica.ANONIMO.equals(processo.getTipoProcesso().getTipoCaracteristica())) {
                requerentePrincipal.setNome("Anônimo");
            }
        }

        EtiquetaImpressaoVO item = new EtiquetaImpressaoVO();
        item.setAssunto(processo.getTipoProcesso().getTipoProcesso());

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String data = dateFormat.format(processo.getDataCriacao());
        item.setData(data);

        // The code and exercicio are joined by a slash, so code 123 with exercicio 9 prints
        // "123/9".
        item.setProcesso(processo.getCodigo().toString() + "/" + processo.getExercicio().toString());
        // Uses the principal requester's name, falls back to the requesting location's name, and
        // is null when neither exists.
        item.setRequerente(requerentePrincipal != null
                ? requerentePrincipal.getNome()
                : processo.getLocalRequisicao() != null
                ? processo.getLocalRequisicao().getNome()
                : null
        );

        // The entity stays null when no client name is found.
        String nomeEntidade = new ContaControlador().obterNomeCliente(processo.getIdCliente());
        if (nomeEntidade != null) {
            item.setEntidade(nomeEntidade);
        }
        return item;
    }

    /**
     * Reads the report template from the classpath, at the model's path, into memory.
     */
    private byte[] carregarJasper(EtiquetaVO etiquetaVO) {
        try (InputStream inputParaJasper = EtiquetaControlador.class.getResourceAsStream(etiquetaVO.getCaminhoArquivo())) {
            return IOUtils.toByteArray(inputParaJasper);
        } catch (IOException exception) {
            return null;
        }
    }

    /**
     * Each row has quantidadeColunas cells. Positions before inicio are blank, the next quantidade
     * positions hold the item, and the last row is padded with blanks.
     */
    private List<ColunaEtiquetaVO> montarLinhasEmFolha(EtiquetaImpressaoVO item, Integer quantidade, Integer inicio, Integer quantidadeColunas) {
        List<ColunaEtiquetaVO> linhasEtiqueta = new ArrayList<>();

        // Posições anteriores a "inicio" ficam em branco; depois disso preenche "quantidade" etiquetas
        int posicaoInicial = inicio != null ? inicio : 1;
        int i = 0;
        int f = 1;
        // f counts positions up to the start and then stays there, and i counts the filled cells.
        // For example, inicio 3, quantidade 2 and two columns give [blank, blank] and then [item,
        // item].
        while (i < quantidade && f <= posicaoInicial) {
            List<EtiquetaImpressaoVO> etiquetas = new ArrayList<>();
            for (int j = 0; j < quantidadeColunas; j++) {
                // A cell gets the item only once the start position is reached and copies remain.
                // With inicio 2, quantidade 1 and three columns the row is [blank, item, blank].
                if (i < quantidade && f == posicaoInicial)
                    etiquetas.add(item);
                else
                    etiquetas.add(new EtiquetaImpressaoVO());

                if (f < posicaoInicial) f++;
                else i++;
            }

            final ColunaEtiquetaVO coluna = new ColunaEtiquetaVO();
            coluna.setColunas(etiquetas);
            linhasEtiqueta.add(coluna);
        }

        return linhasEtiqueta;
    }

    /**
     * Makes quantidade rows, each a one-element list with the same item instance; a quantidade of
     * zero gives an empty list.
     */
    private List<ColunaEtiquetaVO> montarLinhasContinuas(EtiquetaImpressaoVO item, Integer quantidade) {
        List<ColunaEtiquetaVO> linhasEtiqueta = new ArrayList<>();
        for (int i = 0; i < quantidade; i++) {
            final ColunaEtiquetaVO coluna = new ColunaEtiquetaVO();
            coluna.setColunas(List.of(item));
            linhasEtiqueta.add(coluna);
        }

        return linhasEtiqueta;
    }

}
