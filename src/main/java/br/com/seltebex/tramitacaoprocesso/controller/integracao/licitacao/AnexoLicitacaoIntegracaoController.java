/*
 * Builds one PDF from stored attachments listed in an AnexoIntegracaoVO and saves it as a new
 * licitação attachment. ConcatenaAnexoLiciatacao validates the request into its EsMensagens, sorts
 * the files by sequencial, fetches each file's bytes through ArquivoLicitacaoDAO by its Tabela,
 * merges them with ConcatenarPdfs and writes the result inside a transaction. Every failure path
 * adds a message and returns the same request object as BAD_REQUEST through retornaErro. Success
 * returns it as OK with retorno filled. The DAO shares the one Conexao opened per call and closed
 * by try-with-resources.
 */
package br.com.seltebex.tramitacaoprocesso.controller.integracao.licitacao;

import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.ConcatenarPdfs;
import br.com.seltebex.tramitacaoprocesso.model.licitacao.ArquivoLicitacaoDAO;
import br.com.seltebex.tramitacaoprocesso.model.licitacao.Scp55LicitacaoAnexoModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class AnexoLicitacaoIntegracaoController {

    private TramitacaoProcessoSessaoJwt sessaoJwt;

    public AnexoLicitacaoIntegracaoController(TramitacaoProcessoSessaoJwt sessaoJwt) {
        this.sessaoJwt = sessaoJwt;
    }

    /**
     * Both outcomes return the request object itself, so a caller reads errors from esMensagens
     * and the new attachment's id from retorno. Any exception inside the try is caught and
     * returned as BAD_REQUEST carrying that exception, including one from a null file list or a
     * null sequencial.
     */
    public ResponseEntity<AnexoIntegracaoVO> ConcatenaAnexoLiciatacao(AnexoIntegracaoVO anexo) {

        Scp55LicitacaoAnexoModel anexoModel = new Scp55LicitacaoAnexoModel();

        try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO, true))
        {
            // A fresh EsMensagens replaces whatever the caller sent, so only this call's errors
            // are reported. It is set before anything that can add an error.
            EsMensagens esMensagem = new EsMensagens();
            anexo.setEsMensagens(esMensagem);

            validaAnexo(anexo);

            // Nothing is read from the database when validation found any problem.
            if (anexo.getEsMensagens().contemErro()){
                return retornaErro(anexo);
            }

            //Realiza a ordenacao crescente pelo sequencial de ArquivoVO
            List<ArquivoVO> sortedArquivos = anexo.getArquivos().stream().sorted(Comparator.comparingInt(ArquivoVO::getSequencial)).collect(Collectors.toList());


            ArquivoLicitacaoDAO licitacaoDAO = new ArquivoLicitacaoDAO(conexao);
            //obter a PDF dos arquivos e gravar na collection
            Collection<byte[]> pdfs = new ArrayList<>();

            byte[] pdf;
            // Files are handled in ascending sequencial order. For example, sequencial 3, 1, 2 are
            // fetched and merged as 1, 2, 3, and ties keep their request order because the stream
            // sort is stable.
            for (ArquivoVO arquivo : sortedArquivos) {
                pdf = null;
                // A null tabela makes this switch throw, which ends in the catch. Each case
                // fetches by id from the matching table and stops the whole request at the first
                // file not found, before any write happens.
                switch (arquivo.getTabela()) {
                    case SCP55_LICITACAOANEXO -> {
                        pdf = buscaLicitacaoAnexo(arquivo, pdf, licitacaoDAO);
                        if (null == pdf){
                            anexo.getEsMensagens().adicionarNovoErro("Arquivo com o ID:" + arquivo.getId() + " na tabela de liciaçãoAnexo não foi encontrado");
                            return retornaErro(anexo);
                        }
                        pdfs.add(pdf);
                    }
                    case SCP55_CONTRATOANEXO -> {
                        pdf = buscaContratoAnexo(arquivo, pdf, licitacaoDAO);
                        if (null == pdf){
                            anexo.getEsMensagens().adicionarNovoErro("Arquivo com o ID:" + arquivo.getId() + " na tabela de contratoAnexo não foi encontrado");
                            return retornaErro(anexo);
                        }
                        pdfs.add(pdf);
                    }

                    case SCP55_CONTRATOATOANEXO -> {
                        pdf = buscaContratoAtoAnexo(arquivo, pdf, licitacaoDAO);
                        if (null == pdf){
                            anexo.getEsMensagens().adicionarNovoErro("Arquivo com o ID:" + arquivo.getId() + " na tabela de contratoAtoAnexo não foi encontrado");
                            return retornaErro(anexo);
                        }
                        pdfs.add(pdf);
                    }

                    // Reached only for a Tabela constant without a case above; all three current
                    // constants have one.
                    default -> {
                        anexo.getEsMensagens().adicionarNovoErro("Tabela "+arquivo.getTabela()+" não encontrada");
                        return retornaErro(anexo);
                    }
                }
            }


            // The transaction starts only after every read succeeded. The order and id lookups and
            // the insert then run inside it and are committed together.
            conexao.beginTransaction();

            //concatenar PDFs
            ConcatenarPdfs concatenarPdfs = new ConcatenarPdfs();
            // The merged bytes follow the order in which pdfs were filled, which is the sequencial
            // order.
            anexoModel.setArquivo(concatenarPdfs.concatenarPdfs(pdfs));

            anexoModel.setDataAtualizacao(new Timestamp(System.currentTimeMillis()));
            anexoModel.setDataCriacao(new Timestamp(System.currentTimeMillis()));
            anexoModel.setEhParaPublicar(anexo.getEhPraPublicar());
            anexoModel.setCodLicitacao(anexo.getCodLicitacao());
            anexoModel.setCodEntidade(anexo.getCodEntidade());
            anexoModel.setCodTipoLicitacao(anexo.getCodTipoLicitacao());
            anexoModel.setExercicio(anexo.getExercicio());
            // The stored name and link gain a .pdf suffix, so edital becomes edital.pdf, while
            // retorno below keeps the name as sent.
            anexoModel.setNomeArquivo(anexo.getNomeArquivo() + ".pdf");
            anexoModel.setNomeLink(anexo.getNomeArquivo() + ".pdf");
            anexoModel.setOperadorAtualizador(anexo.getOperador());
            anexoModel.setOperadorCriador(anexo.getOperador());
            // Order and id come from the DAO inside the transaction and must be set before gravar,
            // which writes the model as filled here.
            anexoModel.setOrdem(licitacaoDAO.buscarProximaOrdemLicitacao(anexo.getCodLicitacao()));
            anexoModel.setIdLicitacaoAnexo(licitacaoDAO.buscarProximoIdLicitacao());
            licitacaoDAO.gravar(anexoModel);

            //set retorno
            RetornoAnexoVO retornoAnexoVO = new RetornoAnexoVO();
            retornoAnexoVO.setNomeArquivo(anexo.getNomeArquivo());
            retornoAnexoVO.setCodLicitacao(anexo.getCodLicitacao());
            // Reads the id back from the model, which is the value buscarProximoIdLicitacao
            // returned.
            retornoAnexoVO.setIdLicitacaoAnexo(anexoModel.getIdLicitacaoAnexo());
            anexo.setRetorno(retornoAnexoVO);

            // Commit is reached only if every step above finished; an exception skips it and goes
            // to the catch.
            conexao.commitTransaction();

        } catch (Exception e) {
            e.printStackTrace();
            anexo.getEsMensagens().adicionarNovoErro(e);
            return retornaErro(anexo);
        }

        return new ResponseEntity<>(anexo,HttpStatus.OK);
    }

    /**
     * Fetches a licitação attachment's bytes by id. The caller treats a null result as not found.
     */
    private byte[] buscaLicitacaoAnexo(ArquivoVO arquivoVO, byte[] pdf, ArquivoLicitacaoDAO licitacaoDAO) {
        return licitacaoDAO.buscarLicitacaoAnexo(arquivoVO.getId());
    }


    /**
     * Same lookup as above, against the contrato attachment table.
     */
    private byte[] buscaContratoAnexo(ArquivoVO arquivoVO, byte[] pdf, ArquivoLicitacaoDAO licitacaoDAO) {
        return licitacaoDAO.buscarContratoAnexo(arquivoVO.getId());
    }

    /**
     * Same lookup, against the contrato ato attachment table.
     */
    private byte[] buscaContratoAtoAnexo(ArquivoVO arquivoVO, byte[] pdf, ArquivoLicitacaoDAO licitacaoDAO) {
        return licitacaoDAO.buscarContratoAtoAnexo(arquivoVO.getId());
    }

    //Casso exista erro, retorna o anexo preenchido por erro
    private ResponseEntity<AnexoIntegracaoVO> retornaErro( AnexoIntegracaoVO anexo){
        return new ResponseEntity<>(anexo,HttpStatus.BAD_REQUEST);
    }

    //Valida o anexo para que não vá valores em nulo dentro dele
    private void validaAnexo(AnexoIntegracaoVO anexo) {

        // Each check adds its own message and every check runs regardless of earlier failures, so
        // one response can list several errors. A null file list throws here, and the caller's
        // catch turns that into BAD_REQUEST.
        if (anexo.getArquivos().isEmpty()){
            anexo.getEsMensagens().adicionarNovoErro("Nenhum arquivo foi enviado.");
        }
        // Zero counts as missing, the same as null, for each numeric field.
        if (null == anexo.getCodEntidade() || 0 == anexo.getCodEntidade() ) {
            anexo.getEsMensagens().adicionarNovoErro("CodEntidade não enviado.");

        }
        if (null == anexo.getCodLicitacao() || 0 == anexo.getCodLicitacao()) {
            anexo.getEsMensagens().adicionarNovoErro("CodLicitacao não enviado");
        }
        if (null == anexo.getCodTipoLicitacao()|| 0 == anexo.getCodTipoLicitacao()) {
            anexo.getEsMensagens().adicionarNovoErro("CodTipoLicitacao não enviado");
        }
        if (null == anexo.getExercicio() || 0 == anexo.getExercicio()) {
            anexo.getEsMensagens().adicionarNovoErro("Exercício não enviado");
        }
        // isBlank also rejects names made only of whitespace, such as three spaces.
        if (null == anexo.getNomeArquivo() || anexo.getNomeArquivo().isBlank() || anexo.getNomeArquivo().isEmpty()) {
            anexo.getEsMensagens().adicionarNovoErro("Nome arquivo não enviado");
        }
        if (null== anexo.getOperador() || anexo.getOperador() == 0) {
            anexo.getEsMensagens().adicionarNovoErro("Operador não enviado");
        }
    }
}
