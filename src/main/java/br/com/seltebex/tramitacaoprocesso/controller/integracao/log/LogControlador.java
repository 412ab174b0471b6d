/*
 * Builds a JSON list of audit log entries for one user of the client identified by an access key,
 * covering whole days from the first date to the last. listarLog resolves the key to a client
 * through ParametroDAO, fetches that user's basic data as JSON from ContaControlador and maps it
 * into UsuarioClienteVO. It then reads raw rows from LogDAO and turns each row into a LogModel,
 * combining fields of the user record with the row's columns. One Conexao, opened as the
 * integration user, serves both DAO calls and is closed when the try block ends; Gson serializes
 * the collected list.
 */
package br.com.seltebex.tramitacaoprocesso.controller.integracao.log;

import br.com.seltebex.autorizacao.util.constantes.SistemaIds;
import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.model.log.LogDAO;
import br.com.seltebex.tramitacaoprocesso.model.log.LogModel;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LogControlador {

    /**
     * Returns null when the access key, the user JSON or the mapped user is missing. Otherwise it
     * returns a JSON array that holds only the entries built before any exception caught below, so
     * it is "[]" when no rows match.
     */
    public String listarLog(String chaveAcesso, String cpf, String dataInicial, String dataFinal) {
        UUID idCliente = null;
        UUID idSistema = SistemaIds.TRAMITACAO_PROCESSO.getIdSistema();

        List<LogModel> listLog = new ArrayList<>();
        Gson gson = new Gson();
        // Dates must be yyyy-mm-dd text; the appended times widen the range to the first and last
        // second of each day. These conversions sit outside the try, so a malformed date throws
        // IllegalArgumentException to the caller instead of being caught.
        Timestamp dataInicialTimestamp = Timestamp.valueOf(dataInicial.concat(" 00:00:00"));
        Timestamp dataFinalTimestamp = Timestamp.valueOf(dataFinal.concat(" 23:59:59"));

        try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO)) {
            // A chaveAcesso that is not in UUID form throws inside the try, so it ends in the
            // catch and yields an empty JSON array rather than null.
            ParametroModel parametro = new ParametroDAO(conexao).retornarParametro(UUID.fromString(chaveAcesso));
            if (parametro == null) {
                return null;
            }
            idCliente = parametro.getIdCliente();

            String jsonUsuarioCliente = new ContaControlador().buscarDadosBasicosUsuarioLogPorIdClienteEIdSistemaCpf(idCliente, idSistema, cpf);
            if (jsonUsuarioCliente == null) {
                return null;
            }
            ObjectMapper objMapper = new ObjectMapper();
            UsuarioClienteVO usuarioClienteVO = objMapper.readValue(jsonUsuarioCliente, UsuarioClienteVO.class);

            if (usuarioClienteVO == null) {
                return null;
            }
            // Each returned element is an Object[] row; the loop below reads positions 4 and 7
            // through 17 of it.
            List<Object> retorno = new LogDAO(conexao).listarLogPorIdClienteEIdUsuario(UUID.fromString(usuarioClienteVO.getIdUsuario()),
                                                                                       dataInicialTimestamp, dataFinalTimestamp);

            for (Object object : retorno) {
                Object[] vetor = (Object[]) object;
                // Operator, entity code and last-access fields come from the user record, so they
                // are the same on every entry.
                String idOperador = usuarioClienteVO.getIdUsuario();
                String nomeOperador = usuarioClienteVO.getNomeUsuario();
                Integer codentidadeUltimoAcesso = usuarioClienteVO.getCodigoCliente();
                // Numeric columns are parsed from their text, so a non-integer value such as "3.0"
                // throws NumberFormatException and ends the loop through the catch below.
                Integer exercicioUltimoAcesso = vetor[4] != null ? Integer.parseInt(vetor[4].toString()) : null;
                // The user's last login date must also be yyyy-mm-dd; it is parsed again on every
                // row and reformatted as dd/MM/yyyy.
                String dataUltimoAcesso = new SimpleDateFormat("dd/MM/yyyy").format(Timestamp.valueOf(usuarioClienteVO.getUltimoLoginData().concat(" 00:00:00")));
                String horaUltimoAcesso = usuarioClienteVO.getUltimoLoginHora();
                Integer logado = vetor[7] != null ? Integer.parseInt(vetor[7].toString()) : null;
                Integer acao = vetor[8] != null ? Integer.parseInt(vetor[8].toString()) : null;
                // SimpleDateFormat.format accepts a Date or a Number here; a column of any other
                // type throws IllegalArgumentException.
                String data = vetor[9] != null ? (new SimpleDateFormat("dd/MM/yyyy")).format(vetor[9]) : null;
                String hora = vetor[10] != null ? vetor[10].toString() : null;
                String nomeObjeto = vetor[11] != null ? vetor[11].toString() : null;
                String ip = vetor[12] != null ? vetor[12].toString() : null;
                String valorChavePrimaria = vetor[13] != null ? vetor[13].toString() : null;
                String titulo = vetor[14] != null ? vetor[14].toString() : null;
                String nomeCampo = vetor[15] != null ? vetor[15].toString() : null;
                String valorAnterior = vetor[16] != null ? vetor[16].toString() : null;
                String valorNovo = vetor[17] != null ? vetor[17].toString() : null;

                // Only values of the senhaSmtp field are masked, and their length is kept, so a
                // 6-character value becomes six asterisks. The old and new values are checked
                // separately because either one may be null.
                if ("senhaSmtp".equals(nomeCampo) && valorAnterior != null) {
                    valorAnterior = ocultarDadoSensivel(valorAnterior);
                }

                if ("senhaSmtp".equals(nomeCampo) && valorNovo != null) {
                    valorNovo = ocultarDadoSensivel(valorNovo);
                }


                LogModel log = new LogModel(
                        usuarioClienteVO.getLogin(),
                        idOperador,
                        nomeOperador,
                        codentidadeUltimoAcesso,
                        exercicioUltimoAcesso,
                        dataUltimoAcesso,
                        horaUltimoAcesso,
                        logado,
                        acao,
                        data,
                        hora,
                        nomeObjeto,
                        ip,
                        valorChavePrimaria,
                        titulo,
                        nomeCampo,
                        valorAnterior,
                        valorNovo,
                        idSistema.toString(),
                        usuarioClienteVO.getCpf()
                );
                listLog.add(log);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return gson.toJson(listLog);

    }
    
    // Substitui cada caractere do valor por '*'
    private String ocultarDadoSensivel(String valor) {
        return "*".repeat(valor.length());
    }

}
